/*
 * Stand-in for the Aliyun OSS server, for the tests and the example only: no such server can be
 * had here. It keeps buckets and objects in memory and answers, path-style (/bucket/key), the
 * requests that the OSS SDK sends for the calls OssFileUtil makes: list buckets, a bucket's ACL,
 * create a bucket, put, get (also pre-signed, refused once its Expires has passed) and delete an
 * object. Request signatures are not checked. Start it with: java stubs/oss/OssServer.java PORT
 */
package oss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class OssServer {

    private static class StoredObject {
        byte[] data;
        String contentType;
        String etag;
        Date lastModified = new Date();
    }

    private final Map<String, Date> bucketDates = new ConcurrentHashMap<String, Date>();
    private final Map<String, Map<String, StoredObject>> buckets = new ConcurrentHashMap<String, Map<String, StoredObject>>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new OssServer()::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("OSS stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/", 2);
            String bucket = path[0];
            String key = path.length > 1 ? path[1] : "";
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Map<String, StoredObject> objects = bucket.isEmpty() ? null : buckets.get(bucket);
            if (bucket.isEmpty() && "GET".equals(method)) {
                listBuckets(exchange);
            } else if (key.isEmpty() && "PUT".equals(method)) {
                readBody(exchange);
                if (objects == null) {
                    // Any bucket name creates a bucket here, whereas OSS rejects invalid names
                    // with InvalidBucketName.
                    buckets.put(bucket, new ConcurrentHashMap<String, StoredObject>());
                    bucketDates.put(bucket, new Date());
                }
                send(exchange, 200, null, null);
            } else if (objects == null) {
                error(exchange, 404, "NoSuchBucket", "The specified bucket does not exist.");
            } else if (key.isEmpty() && "GET".equals(method) && query.containsKey("acl")) {
                // The ACL is always reported as private in this stub, whatever was set, unlike
                // OSS, which returns the bucket's actual ACL.
                send(exchange, 200, "application/xml", "<AccessControlPolicy><Owner><ID>stand-in</ID><DisplayName>stand-in</DisplayName></Owner>"
                        + "<AccessControlList><Grant>private</Grant></AccessControlList></AccessControlPolicy>");
            } else if (!key.isEmpty() && "PUT".equals(method)) {
                StoredObject object = new StoredObject();
                object.data = readBody(exchange);
                // Only Content-Type is kept; x-oss-meta-* headers are dropped, whereas OSS stores
                // them and returns them on GET.
                object.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                object.etag = md5(object.data);
                objects.put(key, object);
                exchange.getResponseHeaders().set("ETag", "\"" + object.etag + "\"");
                send(exchange, 200, null, null);
            } else if (!key.isEmpty() && "GET".equals(method)) {
                // A Range header is ignored and the whole object is sent with status 200, whereas
                // OSS answers a valid range with 206 and only those bytes.
                getObject(exchange, objects.get(key), query.get("Expires"));
            } else if (!key.isEmpty() && "DELETE".equals(method)) {
                objects.remove(key);
                send(exchange, 204, null, null);
            } else {
                error(exchange, 501, "NotImplemented", "The stand-in does not answer this request.");
            }
        } finally {
            exchange.close();
        }
    }

    private void listBuckets(HttpExchange exchange) throws IOException {
        StringBuilder xml = new StringBuilder("<ListAllMyBucketsResult><Owner><ID>stand-in</ID><DisplayName>stand-in</DisplayName></Owner><Buckets>");
        // prefix, marker and max-keys are ignored and every bucket is listed on one page, unlike
        // OSS, which applies them.
        for (Map.Entry<String, Date> bucket : new TreeMap<String, Date>(bucketDates).entrySet()) {
            xml.append("<Bucket><Name>").append(bucket.getKey()).append("</Name><CreationDate>")
                    .append(format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", bucket.getValue())).append("</CreationDate></Bucket>");
        }
        send(exchange, 200, "application/xml", xml.append("</Buckets></ListAllMyBucketsResult>").toString());
    }

    private void getObject(HttpExchange exchange, StoredObject object, String expires) throws IOException {
        if (expires != null && Long.parseLong(expires) * 1000 < System.currentTimeMillis()) {
            error(exchange, 403, "AccessDenied", "Request has expired.");
        } else if (object == null) {
            error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
        } else {
            if (object.contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", object.contentType);
            }
            exchange.getResponseHeaders().set("ETag", "\"" + object.etag + "\"");
            exchange.getResponseHeaders().set("Last-Modified", format("EEE, dd MMM yyyy HH:mm:ss 'GMT'", object.lastModified));
            exchange.sendResponseHeaders(200, object.data.length == 0 ? -1 : object.data.length);
            OutputStream out = exchange.getResponseBody();
            out.write(object.data);
        }
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        send(exchange, status, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>"
                + message + "</Message><RequestId>stand-in</RequestId><HostId>127.0.0.1</HostId></Error>");
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        exchange.getResponseHeaders().set("x-oss-request-id", "stand-in");
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return body.toByteArray();
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> params = new TreeMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}
