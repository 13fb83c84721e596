package agenda.ui;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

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
	public static String entityToString(final org.apache.http.HttpEntity entity) throws IOException {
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
    public static String getCharset(final org.apache.http.HttpEntity entity) {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }
        String charset = null;
        if (entity.getContentType() != null) {
            org.apache.http.HeaderElement[] values = entity.getContentType().getElements();
            // Only the first value is examined for a charset parameter, and later values are
            // ignored.
            if (values.length > 0) {
                org.apache.http.NameValuePair param = values[0].getParameterByName("charset");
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
		org.apache.http.client.methods.HttpGet method = new org.apache.http.client.methods.HttpGet(url);
		method.addHeader("Accept","application/json");
		method.addHeader("Content-type","application/json");

		org.apache.http.impl.client.AbstractHttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
    	try {
            // execute HTTP GET Request
			return httpClient.execute(method, new org.apache.http.impl.client.BasicResponseHandler());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
    }

    public static String postJson(String url, String stringToPost) {
        String result = "error";
        try {
            org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost(url);
            httpPost.addHeader("Accept","application/json");
            httpPost.addHeader("Content-type", "application/json; charset=UTF-8");
            //prepare the string to be sent (correctly encoded)
        	org.apache.http.entity.AbstractHttpEntity entity = new org.apache.http.entity.StringEntity(stringToPost, "UTF-8");
        	entity.setContentType(new org.apache.http.message.BasicHeader("Content-Type","application/json; charset=UTF-8"));
            httpPost.setEntity(entity);
            //finally execute the http client
            org.apache.http.client.HttpClient httpCLient = new org.apache.http.impl.client.DefaultHttpClient();
            org.apache.http.params.HttpConnectionParams.setConnectionTimeout(httpCLient.getParams(),10000);
            org.apache.http.HttpResponse httpResponse = httpCLient.execute(httpPost);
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
        final org.apache.http.params.HttpParams params = new org.apache.http.params.BasicHttpParams();
        params.setParameter("http.protocol.version", org.apache.http.HttpVersion.HTTP_1_1);

        final org.apache.http.client.HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient(params);

        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Compresses as JPEG at quality 70 before upload. The form field filename is always
        // "image.jpg".
        photo.compress(Bitmap.CompressFormat.JPEG, 70 ,bos);
        byte[] data = bos.toByteArray();

        try{
            org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(url);

            final org.apache.http.entity.mime.MultipartEntityBuilder builder = org.apache.http.entity.mime.MultipartEntityBuilder.create();
            builder.setMode(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addPart(photoParam, new org.apache.http.entity.mime.content.ByteArrayBody(data,"image.jpg"));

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
    public class StringResponseHandler implements org.apache.http.client.ResponseHandler<Object> {
        public String result = "";

        @Override
        public Object handleResponse( org.apache.http.HttpResponse response ) throws IOException {
            result = org.apache.http.util.EntityUtils.toString(response.getEntity());
            return null;
        }
    }
}
