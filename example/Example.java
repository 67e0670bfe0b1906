/*
 * Runs the library end to end from the command line. It converts the .doc file named by the first
 * argument to HTML and then to a PDF under target/example, fills a short template, uploads the PDF
 * to the OSS endpoint named by the second argument, prints a download URL, and round-trips a
 * Chinese string through RSA with a freshly generated key pair. Each utility is configured through
 * setters on a new instance before its static methods are called, as the tests also do, so each
 * block of setters must come before the static calls that follow it.
 */
import com.galleto.loan.rsa.RsaKeyFactory;
import com.galleto.loan.utils.FileConvertUtil;
import com.galleto.loan.utils.OssFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Uses the library as its Spring application does: sets the beans' properties, then calls the
 * static methods. Arguments: a .doc file and the OSS endpoint, e.g. http://127.0.0.1:9000
 */
public class Example {

    public static void main(String[] args) throws Exception {
        File outDir = new File("target/example").getAbsoluteFile();
        FileConvertUtil convert = new FileConvertUtil();
        // The picture directory is given with a trailing slash, as in the tests, whose .doc
        // conversion writes its picture into this directory.
        convert.setImgPath(outDir.getPath() + "/");
        convert.setFontsDir(new File("target/example-fonts").getAbsolutePath());
        convert.setFont("Arial Unicode MS");

        String html = FileConvertUtil.docToHtml(new FileInputStream(args[0]));
        System.out.println("HTML: " + html.length() + " characters");
        File pdf = new File(outDir, "loan.pdf");
        FileConvertUtil.htmlToPdf(html, new FileOutputStream(pdf));
        System.out.println("PDF: " + pdf.getPath());

        // The template refers to these keys as $name and $amount; a reference with no entry is
        // left as written, as FileConvertUtilTest checks.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", "Zhang San");
        params.put("amount", "1000.00");
        System.out.println("Template: " + FileConvertUtil.evaluate("Dear $name, your loan of $amount is approved.", params));

        OssFileUtil oss = new OssFileUtil();
        oss.setAccessId("example");
        oss.setAccessKey("example-secret");
        oss.setUpEndPoint(args[1]);
        // Both endpoints point at the same server, so the upload and the download URL reach one
        // store.
        oss.setDownEndPoint(args[1]);
        oss.setBucketName("contracts");
        // 10 × 60 × 1000 = 600000, which is ten minutes if read as milliseconds; the L suffix
        // makes the product a long.
        oss.setExpiration(10 * 60 * 1000L);
        OssFileUtil.uploadFile(pdf, "loan.pdf");
        System.out.println("Download URL: " + OssFileUtil.getFileUrl("loan.pdf"));

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        RsaKeyFactory rsa = new RsaKeyFactory();
        // getEncoded gives X.509 bytes for the public key and PKCS#8 bytes for the private key,
        // and the setters take them as Base64 text, as in RsaKeyFactoryTest.
        rsa.setRsaPublicKey(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        rsa.setRsaPrivateKey(Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
        // The non-ASCII characters check that the charset survives encryption and decryption, not
        // just the ASCII digits.
        String text = "借款合同 42";
        String encrypted = RsaKeyFactory.rsaEncrypt(text);
        System.out.println("Encrypted: " + encrypted);
        String decrypted = RsaKeyFactory.rsaDecrypt(encrypted);
        System.out.println("Decrypted: " + decrypted + " (equal to the original: " + text.equals(decrypted) + ")");
    }
}
