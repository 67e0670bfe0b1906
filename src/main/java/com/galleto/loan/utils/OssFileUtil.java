/*
 * Wraps Alibaba Cloud OSS calls for uploading, reading, signing download URLs for and deleting
 * objects in one bucket. Spring injects credentials, endpoints, bucket name and timeouts through
 * instance setters that write static fields, so every static method reads that shared state and
 * can run only after the bean has been configured. Each operation builds a fresh OSSClient:
 * uploads, reads and deletes use the upload endpoint, while signed URLs use the download endpoint.
 * Most operations shut the client down in a finally block. Every upload first calls ensureBucket,
 * so the bucket is created on first use.
 */
package com.galleto.loan.utils;

import com.aliyun.oss.ClientConfiguration;
import com.aliyun.oss.ClientException;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.OSSException;
import com.aliyun.oss.ServiceException;
import com.aliyun.oss.model.Bucket;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.ObjectMetadata;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.web.multipart.MultipartFile;

public class OssFileUtil implements InitializingBean {

    private static Log logger = LogFactory.getLog(OssFileUtil.class);

    /**
     * Access ID
     */
    private static String ACCESS_ID;
    /**
     * Access Key
     */
    private static String ACCESS_KEY;
    /**
     * 上传EndPoint
     */
    private static String UP_ENDPOINT;
    /**
     * 下载EndPoint
     */
    private static String DOWN_ENDPOINT;
    /**
     * BUCKET NAME
     */
    private static String BUCKETNAME;

    /**
     * URL失效时长（默认5秒）单位：毫秒
     */
    private static Long EXPIRATION = new Long(5 * 1000);

    /**
     * 文件最大上传大小
     */
    private static Long MAX_SIZE = new Long(5 * 1024 * 1024);// 5M


    /**
     * Both timeouts are in milliseconds, 120000 ms, that is two minutes. They take effect only
     * when no ClientConfiguration has been injected into CONFIG.
     */
    private static int CONNECTION_TIMEOUT = 120 * 1000;
    private static int SOCKET_TIMEOUT = 120 * 1000;

    /**
     * When set, this one configuration is shared by every client from both factories, and the
     * timeout fields above are then ignored.
     */
    private static ClientConfiguration CONFIG;

    /**
     * 获取真实的BucketName
     *
     * @return
     */
    private static String getRealBucketName() {
        // The bucket name is derived from the lowercased access id, so different accounts get
        // different buckets; for example, access id "AbC" and bucket name "files" give
        // "abc-files".
        return ACCESS_ID.toLowerCase() + "-" + BUCKETNAME;
    }

    /**
     * 确保bucket存在，不存在时创建
     */
    private static void ensureBucket(OSSClient client, String bucketName)
            throws OSSException, ClientException {
        try {
            //判断bucketName是否存在
            boolean isExist = client.doesBucketExist(bucketName);
            if (logger.isDebugEnabled()) {
                List<Bucket> buckets = client.listBuckets();
                for (Bucket bucket : buckets) {
                    logger.info("bucket=====" + bucket.getName());
                }
                //存在为true
                if (isExist) {
                    logger.info("该bucketName已经存在");
                    logger.info("bucketName的名称是： " + bucketName);
                    logger.info("该ACCESS_ID名称是：" + ACCESS_ID);
                    logger.info("该OSS_ENDPOINT名称是：" + UP_ENDPOINT);
                }
            }
            //不存在时为true，创建bucketName
            if (!isExist) {
                // A bucket is created only when it is absent, so repeated uploads reuse the
                // existing bucket.
                client.createBucket(bucketName);
            }
        } catch (ServiceException e) {
            throw e;
        }
    }

    /**
     * 上传空对象，用作目录
     *
     * @param targetFileName
     * @throws IOException
     */
    public static void doUploadDirFile(String targetFileName) throws IOException {
        OSSClient client = getUpClient();
        try {
            String bucketName = getRealBucketName();
            ensureBucket(client, bucketName);
            // Stores a zero-length body with an explicit content length of 0, so the object holds
            // no data and only its key matters.
            ObjectMetadata meta = new ObjectMetadata();
            ByteArrayInputStream in = new ByteArrayInputStream(new byte[0]);
            meta.setContentLength(0);
            client.putObject(bucketName, targetFileName, in, meta);
        } finally {
            client.shutdown();
        }
    }

    /**
     * 上传文件流，内容类型为text/html
     *
     * @param input
     * @param file
     * @param targetFileName
     * @throws IOException
     */
    public static void doNewUploadFile(InputStream input, MultipartFile file, String targetFileName) throws IOException {
        OSSClient client = getUpClient();
        try {
            String bucketName = getRealBucketName();
            ensureBucket(client, bucketName);
            ObjectMetadata meta = new ObjectMetadata();
            // The length is taken from the MultipartFile and not from the stream, so both must
            // describe the same bytes. The content type is always text/html, whatever the file
            // actually is.
            meta.setContentLength(file.getSize());
            //设置内容类型
            meta.setContentType("text/html");
            //指定文件流(InputStream)和目标文件名称targetFileName，都是必要参数。
            client.putObject(bucketName, targetFileName, input, meta);
        } finally {
            client.shutdown();
        }
    }


    /**
     * 上传html文件到oss服务器上面,
     *
     * @param data
     * @param targetFileName
     * @throws IOException
     */
    public static void doNewUploadFile(byte[] data, String targetFileName)
            throws IOException {
        InputStream input = null;
        OSSClient client = null;
        try {
            // This variant owns the stream it builds, so the finally block closes it as well as
            // the client, and it skips either one that was never created.
            input = new ByteArrayInputStream(data);
            client = getUpClient();
            String bucketName = getRealBucketName();
            ensureBucket(client, bucketName);
            ObjectMetadata meta = new ObjectMetadata();
            // The content length comes straight from the array, so an empty array uploads a
            // zero-length object.
            meta.setContentLength(data.length);
            // 设置内容类型
            meta.setContentType("text/html");
            // 指定文件流(InputStream)和目标文件名称targetFileName，都是必要参数。
            client.putObject(bucketName, targetFileName, input, meta);
        } finally {
            if (null != client) {
                client.shutdown();
            }
            if (null != input) {
                input.close();
            }
        }
    }

    /**
     * 上传html文件流
     *
     * @param input
     * @param file
     * @param targetFileName
     */
    public static void doNewHtmlUploadFile(InputStream input, File file, String targetFileName) {
        OSSClient client = getUpClient();
        try {
            String bucketName = getRealBucketName();
            ensureBucket(client, bucketName);
            ObjectMetadata meta = new ObjectMetadata();
            // The length comes from the File while the bytes come from input, so input must carry
            // exactly that file's content. The caller keeps ownership of input.
            meta.setContentLength(file.length());
            //设置内容类型
            meta.setContentType("text/html");
            //指定文件流(InputStream)和目标文件名称targetFileName，都是必要参数。
            client.putObject(bucketName, targetFileName, input, meta);
        } finally {
            client.shutdown();
        }
    }

    /**
     * 用户封装上传视频验证文件
     */
    public static void doNewSightUploadFile(InputStream input, File file, String targetFileName) {
        OSSClient client = getUpClient();
        try {
            String bucketName = getRealBucketName();
            ensureBucket(client, bucketName);
            ObjectMetadata meta = new ObjectMetadata();
            // Unlike the HTML variant, no content type is set here.
            meta.setContentLength(file.length());
            //指定文件流(InputStream)和目标文件名称targetFileName，都是必要参数。
            client.putObject(bucketName, targetFileName, input, meta);
        } finally {
            client.shutdown();
        }
    }


    /**
     * 上传MultipartFile文件
     *
     * @param file
     * @param targetFileName
     * @throws IOException
     */
    public static void doUploadFile(MultipartFile file, String targetFileName) throws IOException {
        OSSClient client = getUpClient();
        try {
            String bucketName = getRealBucketName();
            ensureBucket(client, bucketName);
            ObjectMetadata meta = new ObjectMetadata();
            InputStream content = null;
            try {
                // A failure to open the upload's stream is rethrown unchecked. The stored content
                // type is whatever the upload itself declared.
                content = file.getInputStream();
                meta.setContentLength(file.getSize());
                //设置内容类型
                meta.setContentType(file.getContentType());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            //指定文件流(InputStream)和目标文件名称targetFileName，都是必要参数。
            client.putObject(bucketName, targetFileName, content, meta);
        } finally {
            client.shutdown();
        }
    }


    /**
     * 获取下载URL地址---带有限制时长
     *
     * @param targetFileName
     * @return
     */
    public static URL getFileUrl(String targetFileName) {
        OSSClient client = getDownClient();
        try {
            String bucketName = getRealBucketName();
            // The expiry is now plus EXPIRATION milliseconds; with the default of 5000 the URL
            // stops working five seconds after it is generated.
            Date expiration = new Date(new Date().getTime() + EXPIRATION);
            return client.generatePresignedUrl(bucketName, targetFileName, expiration);
        } finally {
            client.shutdown();
        }
    }

    /**
     * 根据key删除上传文件
     *
     * @param targetFileName
     */
    public static void deleteFile(String targetFileName) {
        OSSClient client = getUpClient();
        try {
            String bucketName = getRealBucketName();
            // Deleting does not call ensureBucket, so the bucket must already exist.
            client.deleteObject(bucketName, targetFileName);
        } finally {
            client.shutdown();
        }
    }

    /**
     * 获取上传OSS客户端
     *
     * @return
     */
    private static OSSClient getUpClient() {
        ClientConfiguration config = CONFIG;
        // Each call without an injected configuration builds a new one from the current timeout
        // fields.
        if (CONFIG == null) {
            config = new ClientConfiguration();
            config.setConnectionTimeout(CONNECTION_TIMEOUT);// 设置连接超时
            config.setSocketTimeout(SOCKET_TIMEOUT);// 设置socket超时
        }
        return new OSSClient(UP_ENDPOINT, ACCESS_ID, ACCESS_KEY, config);
    }

    /**
     * 根据ObjectName 获取OSS上存在的文件
     *
     * @param key
     * @return
     */
    public static OSSObject getObject(String key) {
        OSSClient client = getUpClient();
        String bucketName = getRealBucketName();
        // The client is left open here, so the caller can still read the returned object's
        // content.
        return client.getObject(bucketName, key);
    }

    /**
     * 根据key获取文件流
     *
     * @param targetFileName
     * @return
     */
    public static InputStream getFileIn(String targetFileName) {
        OSSClient client = getUpClient();
        String bucketName = getRealBucketName();
        OSSObject object = client.getObject(bucketName, targetFileName);
        // Returns the object's content stream, or null when no object came back. The client stays
        // open for the caller to read from.
        if (object != null) {
            return object.getObjectContent();
        } else {
            return null;
        }
    }

    /**
     * 获取下载OSS客户端
     *
     * @return
     */
    private static OSSClient getDownClient() {
        ClientConfiguration config = CONFIG;
        if (CONFIG == null) {
            config = new ClientConfiguration();
            config.setConnectionTimeout(CONNECTION_TIMEOUT);// 设置连接超时
            config.setSocketTimeout(SOCKET_TIMEOUT);// 设置socket超时
        }
        // Same construction as getUpClient except for the endpoint, which points signed URLs at
        // the download host.
        return new OSSClient(DOWN_ENDPOINT, ACCESS_ID, ACCESS_KEY, config);
    }

    /**
     * 上传文件
     *
     * @param file
     * @param ossId
     * @throws IOException
     */
    public static void uploadFile(File file, String ossId)
            throws IOException {
        OSSClient client = getUpClient();
        try {
            String bucketName = getRealBucketName();
            ensureBucket(client, bucketName);
            // Passes the File itself, so the SDK reads its bytes and length directly without
            // metadata from this method.
            client.putObject(bucketName, ossId, file);
        } finally {
            client.shutdown();
        }
    }

    /**
     * These setters run on a bean instance but write static fields, so the most recently
     * configured instance determines the settings for every caller.
     */
    public void setAccessId(String accessId) {
        ACCESS_ID = accessId;
    }

    public void setAccessKey(String accessKey) {
        ACCESS_KEY = accessKey;
    }

    public void setUpEndPoint(String upEndPoint) {
        UP_ENDPOINT = upEndPoint;
    }

    public void setDownEndPoint(String downEndPoint) {
        DOWN_ENDPOINT = downEndPoint;
    }

    public void setBucketName(String bucketName) {
        BUCKETNAME = bucketName;
    }

    /**
     * The value is in milliseconds and is added to the current time in getFileUrl.
     */
    public void setExpiration(Long expiration) {
        EXPIRATION = expiration;
    }

    public void setConfig(ClientConfiguration config) {
        CONFIG = config;
    }


    public void setMaxSize(Long maxSize) {
        MAX_SIZE = maxSize;
    }

    /**
     * No validation runs here, so missing properties only surface later, for example when
     * getRealBucketName lowercases a null access id.
     */
    public void afterPropertiesSet() throws Exception {
    }

    public void setConnectionTimeout(int connectionTimeout) {
        CONNECTION_TIMEOUT = connectionTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        SOCKET_TIMEOUT = socketTimeout;
    }
}
