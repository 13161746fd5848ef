/*
 * Downloads a URL to disk: getImageInputStream sends the request, rejects any non-2xx status,
 * unwraps gzip and passes the stream to saveFileInputStream, which creates folders, copies and
 * removes a half-written file.
 */
package com.renvaza.base.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Http 下载及文件保存工具
 */
public class HttpUtils {

    /**
     * 下载url内容并保存到path，不跟随重定向（以免转到内网地址），非2xx响应抛出异常且不生成文件
     *
     * @param url     下载地址
     * @param path    保存的完整路径
     * @param headers 请求头（Host、Connection 等受限请求头由连接自行处理）
     * @param proxy   代理，为null时使用系统默认
     */
    public static void getImageInputStream(String url, String path, Map<String, String> headers, Proxy proxy) throws IOException {
        URL target = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) (proxy == null ? target.openConnection() : target.openConnection(proxy));
        try {
            // With redirects off, a 302 comes back as its own status and fails the check below.
            connection.setInstanceFollowRedirects(false);
            // headers must not be null, because forEach is called on it.
            headers.forEach(connection::setRequestProperty);
            int code = connection.getResponseCode();
            // A 404 or a 302 throws here, before any folder or file is created.
            if (code < 200 || code >= 300) {
                throw new IOException("下载失败，响应码：" + code + "，url：" + url);
            }
            InputStream inputStream = connection.getInputStream();
            // Only gzip is unwrapped; any other encoding is saved exactly as received.
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                inputStream = new GZIPInputStream(inputStream);
            }
            saveFileInputStream(inputStream, path);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 保存文件流到path，自动创建父文件夹，失败时不留下文件
     */
    public static void saveFileInputStream(InputStream inputStream, String path) throws IOException {
        Path file = Paths.get(path);
        // toAbsolutePath gives a bare name such as "a.jpg" a parent, where getParent alone would
        // return null.
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (InputStream in = inputStream) {
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Removes the partial file, then rethrows the original error.
            Files.deleteIfExists(file);
            throw e;
        }
    }
}
