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
	public static String entityToString(final c.k_2 entity) throws IOException {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        InputStream instream = entity.m();


        // A null stream gives an empty string rather than an exception.
        if (instream == null) {
            return "";
        }

        // The body is buffered in a StringBuilder, so lengths beyond int range are rejected up
        // front.
        if (entity.b() > Integer.MAX_VALUE) {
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
    public static String getCharset(final c.k_2 entity) {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }
        String charset = null;
        if (entity.getContentType() != null) {
            c.f_2[] values = entity.getContentType().b();
            // Only the first value is examined for a charset parameter, and later values are
            // ignored.
            if (values.length > 0) {
                c.y_2 param = values[0].b("charset");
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
		i.f_2 method = new i.f_2(url);
		method.w("Accept","application/json");
		method.w("Content-type","application/json");

		b0.i_2 httpClient = new b0.l_2();
    	try {
            // execute HTTP GET Request
			return httpClient.e(method, new b0.g_2());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
    }

    public static String postJson(String url, String stringToPost) {
        String result = "error";
        try {
            i.h_2 httpPost = new i.h_2(url);
            httpPost.w("Accept","application/json");
            httpPost.w("Content-type", "application/json; charset=UTF-8");
            //prepare the string to be sent (correctly encoded)
        	w.a_2 entity = new w.g_2(stringToPost, "UTF-8");
        	entity.e(new h0.b_2("Content-Type","application/json; charset=UTF-8"));
            httpPost.g(entity);
            //finally execute the http client
            f.j_2 httpCLient = new b0.l_2();
            i0.c_2.g(httpCLient.b(),10000);
            c.s_2 httpResponse = httpCLient.i(httpPost);
            String responseStatus = httpResponse.y().toString();
            String responseString = HttpUtils.entityToString(httpResponse.c());
            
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
        final i0.e_2 params = new i0.b_2();
        params.c("http.protocol.version", c.v_2.f);

        final f.j_2 httpClient = new b0.l_2(params);

        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Compresses as JPEG at quality 70 before upload. The form field filename is always
        // "image.jpg".
        photo.compress(Bitmap.CompressFormat.JPEG, 70 ,bos);
        byte[] data = bos.toByteArray();

        try{
            i.e_2 post = new i.h_2(url);

            final x.j_2 builder = x.j_2.e();
            builder.h(x.e_2.BROWSER_COMPATIBLE);
            builder.a(photoParam, new y.b_2(data,"image.jpg"));

            post.g(builder.c());

            final StringResponseHandler responseHandler = new StringResponseHandler();

            httpClient.e(post, responseHandler);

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
    public class StringResponseHandler implements f.r_2<Object> {
        public String result = "";

        @Override
        public Object a( c.s_2 response ) throws IOException {
            result = l0.f_2.c(response.c());
            return null;
        }
    }
}
