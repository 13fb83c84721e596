package agenda.ui;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Small HTTP helpers that return response bodies as text and report failure through sentinel
 * strings rather than exceptions.
 */
public class HttpUtils {

    /**
     * Get the response body as a String.
     *
     * @param entity The entity whose contents are read
     * @return the response body as a String.
     */
    @SuppressWarnings("deprecation")
	public static String entityToString(final HttpEntity entity) throws IOException {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        InputStream instream = entity.getContent();


        // A null stream gives an empty string rather than an exception.
        if (instream == null) {
            return "";
        }

        // The body is buffered in a StringBuilder, so lengths beyond int range are rejected up
        // front.
        if (entity.getContentLength() > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(
                    "HTTP entity too large to be buffered in memory");
        }

        String charset = getCharset(entity);
        if (charset == null) {
            // Without a declared charset the bytes are decoded as ISO-8859-1.
            charset = "ISO-8859-1";
        }

        Reader reader = new InputStreamReader(instream, charset);
        StringBuilder buffer = new StringBuilder();
        try {
            char[] tmp = new char[1024];
            int l;
            while ((l = reader.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
        } finally {
            // Closing in finally releases the stream even when a read throws.
            reader.close();
        }

        return buffer.toString();
    }

    /**
     * Obtain character set of the entity, if known.
     *
     * @param entity must not be null
     * @return the character set, or null if not found
     */
    public static String getCharset(final HttpEntity entity) {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }
        String charset = null;
        if (entity.getContentType() != null) {
            HeaderElement[] values = entity.getContentType().getElements();
            // Only the first value is examined for a charset parameter, and later values are
            // ignored.
            if (values.length > 0) {
                NameValuePair param = values[0].getParameterByName("charset");
                if (param != null) {
                    charset = param.getValue();
                }
            }
        }
        return charset;
    }

    /**
     * Gets a json from a given url
     * @param url the address to request
     * @return the response body, or an empty string on error
     */
    public static String getJson(String url) {
        // Instantiate a GET HTTP method
		HttpGet method = new HttpGet(url);
		method.addHeader("Accept","application/json");
		method.addHeader("Content-type","application/json");

		AbstractHttpClient httpClient = new DefaultHttpClient();
    	try {
            // execute HTTP GET Request
			return httpClient.execute(method, new BasicResponseHandler());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
    }

    public static String postJson(String url, String stringToPost) {
        String result = "error";
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.addHeader("Accept","application/json");
            httpPost.addHeader("Content-type", "application/json; charset=UTF-8");
            //prepare the string to be sent (correctly encoded)
        	AbstractHttpEntity entity = new StringEntity(stringToPost, "UTF-8");
        	entity.setContentType(new BasicHeader("Content-Type","application/json; charset=UTF-8"));
            httpPost.setEntity(entity);
            //finally execute the http client
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),10000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            String responseStatus = httpResponse.getStatusLine().toString();
            String responseString = HttpUtils.entityToString(httpResponse.getEntity());
            
			// With an empty body the status line text is returned, so callers still get a
			// non-empty result.
			if(responseString.equals(""))
            	 result = responseStatus;
            else
            	result = responseString;
        } catch (Exception e) {
            // Any exception, including a null argument or a bad URL, turns into the literal
            // "error".
            result = "error";
        }
        return result;
    }

    /**
     * Realiza un envio de una imagen al servidor para uno de sus coorespondientes web services
     *
     * @param url - ruta (url) donde esta ubicado el web service
     * @param photo - objeto Bitmap con la foto a ser enviada
     * @param photoParam - nombre del parametro para el envio
     * @return la respuesta del web service como texto, o "err" si falla el envio
     */
    public String uploadImage(String url, Bitmap photo, String photoParam){
        final HttpParams params = new BasicHttpParams();
        params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

        final HttpClient httpClient = new DefaultHttpClient(params);

        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Compresses as JPEG at quality 70 before upload. The form field filename is always
        // "image.jpg".
        photo.compress(Bitmap.CompressFormat.JPEG, 70 ,bos);
        byte[] data = bos.toByteArray();

        try{
            HttpPost post = new HttpPost(url);

            final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addPart(photoParam, new ByteArrayBody(data,"image.jpg"));

            post.setEntity(builder.build());

            final StringResponseHandler responseHandler = new StringResponseHandler();

            httpClient.execute(post, responseHandler);

            // Stays "" if the handler never set a body.
            return responseHandler.result;
        }catch( Exception ex ){
            // Failures return "err", the prefix SendRatingTask also treats as an error.
            return "err";
        }
    }

    /**
     * The handler returns null and carries the body in result, which the caller reads after the
     * call returns.
     */
    public class StringResponseHandler implements ResponseHandler<Object> {
        public String result = "";

        @Override
        public Object handleResponse( HttpResponse response ) throws IOException {
            result = EntityUtils.toString(response.getEntity());
            return null;
        }
    }
}
