/*
 * Tests OssFileUtil against the in-memory OSS server in OssServer, started once on a free loopback
 * port. Setup sets credentials, one endpoint for both upload and download, bucket "files" and a
 * one-minute expiration through setters, then calls afterPropertiesSet, so the static methods used
 * by every test share that configuration. The tests cover byte, multipart and file uploads,
 * directory markers, pre-signed URLs, deletion reported as NoSuchKey, and that no OSS client is
 * left behind after each kind of call.
 */
package com.galleto.loan.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.aliyun.oss.OSSException;
import com.aliyun.oss.common.comm.IdleConnectionReaper;
import com.aliyun.oss.model.OSSObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

import oss.OssServer;

public class OssFileUtilTest {

    private static HttpServer server;

    private static String endpoint;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the endpoint is then built from the port
        // actually bound.
        server = OssServer.start(0);
        endpoint = "http://127.0.0.1:" + server.getAddress().getPort();
        OssFileUtil util = new OssFileUtil();
        util.setAccessId("LoanId");
        util.setAccessKey("secret");
        util.setUpEndPoint(endpoint);
        util.setDownEndPoint(endpoint);
        util.setBucketName("files");
        util.setExpiration(60 * 1000L);
        // Called by hand after the setters, as a Spring container would.
        util.afterPropertiesSet();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream; 0 would only come from an empty buffer.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void uploadsAreStoredInTheAccessIdBucket() throws Exception {
        byte[] html = "<p>合同 42</p>".getBytes(StandardCharsets.UTF_8);
        OssFileUtil.doNewUploadFile(html, "contracts/42.html");
        assertArrayEquals(html, read(OssFileUtil.getFileIn("contracts/42.html")));
        // The plain URL shows where the object really lands: access id "LoanId" lowercased and
        // joined with bucket "files" gives bucket loanid-files, path-style.
        assertArrayEquals(html, read(new URL(endpoint + "/loanid-files/contracts/42.html").openStream()));

        OssFileUtil.doUploadFile(new MockMultipartFile("file", "a.png", "image/png", new byte[] {1, 2, 3}), "a.png");
        OSSObject png = OssFileUtil.getObject("a.png");
        // The multipart file's content type must reach the stored object's metadata.
        assertEquals("image/png", png.getObjectMetadata().getContentType());
        assertArrayEquals(new byte[] {1, 2, 3}, read(png.getObjectContent()));

        File file = new File("target/oss-upload.txt");
        Files.write(file.toPath(), "file bytes".getBytes(StandardCharsets.UTF_8));
        OssFileUtil.uploadFile(file, "file.txt");
        assertArrayEquals(Files.readAllBytes(file.toPath()), read(OssFileUtil.getFileIn("file.txt")));
        OssFileUtil.doUploadDirFile("dir/");
        // A key ending in "/" is stored as an empty object, so its length is 0.
        assertEquals(0, OssFileUtil.getObject("dir/").getObjectMetadata().getContentLength());
    }

    @Test
    public void fileUrlDownloadsTheBytes() throws Exception {
        byte[] data = "download me".getBytes(StandardCharsets.UTF_8);
        OssFileUtil.doNewUploadFile(data, "url.txt");
        // The pre-signed URL is opened with no credentials, within its one-minute expiry.
        assertArrayEquals(data, read(OssFileUtil.getFileUrl("url.txt").openStream()));
    }

    @Test
    public void deletedFileIsGone() throws Exception {
        OssFileUtil.doNewUploadFile(new byte[] {7}, "gone.txt");
        OssFileUtil.deleteFile("gone.txt");
        try {
            OssFileUtil.getObject("gone.txt");
            fail("a deleted key must not be found");
        } catch (OSSException e) {
            // The error code comes from the XML error body the server sends for a missing key.
            assertEquals("NoSuchKey", e.getErrorCode());
        }
    }

    @Test
    public void everyCallShutsItsClientDown() throws Exception {
        // The number of connection managers the SDK's reaper still tracks. Comparing it before and
        // after one call of each kind shows whether every call shut its client down.
        int clients = IdleConnectionReaper.size();
        File file = new File("target/oss-shutdown.txt");
        Files.write(file.toPath(), new byte[] {1});
        MockMultipartFile multipart = new MockMultipartFile("file", new byte[] {1});
        OssFileUtil.doUploadDirFile("shut/");
        OssFileUtil.doNewUploadFile(new byte[] {1}, "shut/1");
        OssFileUtil.doNewUploadFile(new ByteArrayInputStream(new byte[] {1}), multipart, "shut/2");
        OssFileUtil.doNewHtmlUploadFile(new ByteArrayInputStream(new byte[] {1}), file, "shut/3");
        OssFileUtil.doNewSightUploadFile(new ByteArrayInputStream(new byte[] {1}), file, "shut/4");
        OssFileUtil.doUploadFile(multipart, "shut/5");
        OssFileUtil.uploadFile(file, "shut/6");
        OssFileUtil.getFileUrl("shut/1");
        OssFileUtil.deleteFile("shut/1");
        assertEquals("clients left running", clients, IdleConnectionReaper.size());
    }
}
