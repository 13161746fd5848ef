package com.renvaza.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.jayway.jsonpath.JsonPath;
import com.renvaza.file.entity.SysFile;
import com.renvaza.file.services.FileService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

class FileControllerTest extends ServiceTestBase {

    /**
     * Fixed sample content; stored files are compared byte for byte against it.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 0, 7, 42};

    @Resource
    private FileService fileService;

    private String pathOf(long id) {
        return jdbc.queryForObject("SELECT path FROM sys_file WHERE id = ?", String.class, id);
    }

    private int fileRows() {
        return jdbc.queryForObject("SELECT COUNT(*) FROM sys_file", Integer.class);
    }

    @Test
    void downloadImageStoresTheFetchedBodyAndItsRow() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img/cat.jpg", exchange -> {
            exchange.sendResponseHeaders(200, IMAGE.length);
            exchange.getResponseBody().write(IMAGE);
            exchange.close();
        });
        // /go answers 302 pointing at the real image, to show that a redirect is not followed.
        server.createContext("/go", exchange -> {
            exchange.getResponseHeaders().add("Location", "/img/cat.jpg");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // The response body is the new row's id as plain text.
            long id = Long.parseLong(mvc.perform(json("/file/downloadImage", "{\"url\": \"" + base + "/img/cat.jpg\", \"remark\": \"r\"}"))
                    .andReturn().getResponse().getContentAsString());
            Map<String, Object> row = jdbc.queryForMap("SELECT * FROM sys_file WHERE id = ?", id);
            assertEquals(base + "/img/cat.jpg", row.get("url"));
            assertEquals("image", row.get("file_type"));
            assertEquals("r", row.get("remark"));
            // With no filePath, the folder is named for today's date, followed by the generated
            // file name.
            assertEquals("/" + LocalDate.now() + "/" + row.get("file_name"), row.get("path"));
            assertTrue(row.get("file_name").toString().endsWith(".jpg"));
            // Files sit under a folder named for their type, so this image lies under ROOT/image
            // plus the stored path.
            assertArrayEquals(IMAGE, Files.readAllBytes(ROOT.resolve("image" + row.get("path"))));

            // Counted here so the failing downloads below can be shown to add no row.
            int rows = fileRows();
            // The server has no context for /missing.jpg, so it answers 404 and the download
            // fails.
            assertEquals("下载文件异常", errorOf(json("/file/downloadImage", "{\"url\": \"" + base + "/missing.jpg\", \"filePath\": \"missing\"}")));
            // internal addresses outside download.allowed-hosts are refused, and so is a redirect
            assertEquals("下载文件异常", errorOf(json("/file/downloadImage", "{\"url\": \"" + base.replace("127.0.0.1", "localhost") + "/img/cat.jpg\", \"filePath\": \"missing\"}")));
            // The 302 from /go must end in the same error, not in a fetch of the image it points
            // to.
            assertEquals("下载文件异常", errorOf(json("/file/downloadImage", "{\"url\": \"" + base + "/go\", \"filePath\": \"missing\"}")));
            // An empty url is refused with its own message before any download is tried.
            assertEquals("文件下载地址不能为空！", errorOf(json("/file/downloadImage", "{\"url\": \"\"}")));
            assertEquals(rows, fileRows());
            // The failing requests named filePath "missing", so a leftover file or folder would
            // show up here.
            assertFalse(Files.exists(ROOT.resolve("image/missing")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void uploadFileStoresUnderTypeAndPath() throws Exception {
        // Parameters come as name/value pairs; with no fileType given, the file is stored as type
        // "file".
        String json = upload(IMAGE, "filePath", "docs", "fileName", "a", "fileSuffix", ".txt", "remark", "r");
        // The stored path joins filePath, fileName and fileSuffix: docs, a and .txt give
        // /docs/a.txt.
        assertEquals("/docs/a.txt", JsonPath.read(json, "$.path"));
        assertEquals("file", JsonPath.read(json, "$.fileType"));
        assertEquals("/docs/a.txt", pathOf(id(json)));
        assertArrayEquals(IMAGE, Files.readAllBytes(ROOT.resolve("file/docs/a.txt")));
    }

    @Test
    void uploadWithFileIdReplacesThatFileUnderTheSameId() throws Exception {
        // The first upload goes to folder "old"; the second names that id through fileId and
        // stores its content under "new".
        long id = id(upload(IMAGE, "filePath", "old"));
        String json = upload(new byte[]{5}, "fileId", String.valueOf(id), "filePath", "new");
        // The replacement answers the same id instead of creating a row.
        assertEquals(id, id(json));
        // The old file's folder goes along with the file.
        assertFalse(Files.exists(ROOT.resolve("file/old")));
        assertEquals(1, count("sys_file", id));
        mvc.perform(get("/file/image").param("id", String.valueOf(id))).andExpect(content().bytes(new byte[]{5}));

        // a replacement that fails to save (its folder would be the stored file) keeps the old file
        String path = JsonPath.read(json, "$.path");
        // The stored path without its leading slash, such as new/abc.png, is used as filePath,
        // which asks for a folder where a file already exists, so saving fails.
        assertEquals("文件上传异常", errorOf(multipart("/file/uploadFile").file("file", IMAGE).param("fileId", String.valueOf(id)).param("filePath", path.substring(1))));
        // After the failed replacement the earlier bytes are still served.
        mvc.perform(get("/file/image").param("id", String.valueOf(id))).andExpect(content().bytes(new byte[]{5}));
        // one at the same path overwrites it
        upload(IMAGE, "fileId", String.valueOf(id), "filePath", "new", "fileName", path.substring(5, path.length() - 4));
        mvc.perform(get("/file/image").param("id", String.valueOf(id))).andExpect(content().bytes(IMAGE));
        // Overwriting keeps the single row.
        assertEquals(1, count("sys_file", id));
    }

    @Test
    void imageAnswersTheStoredBytes() throws Exception {
        long id = id(upload(IMAGE));
        mvc.perform(get("/file/image").param("id", String.valueOf(id))).andExpect(content().bytes(IMAGE));
    }

    @Test
    void checkAndDeleteMovesThenRemovesTheRowOfAMissingFile() throws Exception {
        long id = id(upload(IMAGE, "fileType", "image", "fileName", "m"));
        int rows = fileRows();
        // With no delete key the file is moved to "moved" and the remark replaced, and the answer
        // is true.
        mvc.perform(json("/file/checkAndDelete", "{\"id\": " + id + ", \"movePath\": \"moved\", \"remark\": \"mv\"}"))
                .andExpect(content().string("true"));
        assertEquals("/moved/m.png", pathOf(id));
        assertEquals("mv", jdbc.queryForObject("SELECT remark FROM sys_file WHERE id = ?", String.class, id));
        // The move adds no row.
        assertEquals(rows, fileRows());
        mvc.perform(get("/file/image").param("id", String.valueOf(id))).andExpect(content().bytes(IMAGE));

        // Deleting the file from disk makes the next check find it missing.
        Files.delete(ROOT.resolve("image/moved/m.png"));
        // With delete true, the row of the missing file is removed and the answer is false.
        mvc.perform(json("/file/checkAndDelete", "{\"id\": " + id + ", \"delete\": true}")).andExpect(content().string("false"));
        assertEquals(0, count("sys_file", id));
        // An unknown id also answers false rather than ending in an error.
        mvc.perform(json("/file/checkAndDelete", "{\"id\": -1, \"delete\": true}")).andExpect(content().string("false"));
    }

    @Test
    void deleteFileRemovesFileFolderAndRow() throws Exception {
        long id = id(upload(IMAGE, "filePath", "gone"));
        // The answer is the id that was deleted.
        mvc.perform(get("/file/deleteFile").param("id", String.valueOf(id))).andExpect(content().string(String.valueOf(id)));
        assertFalse(Files.exists(ROOT.resolve("file/gone")));
        assertEquals(0, count("sys_file", id));
        // A second delete fails with a message naming the id.
        assertEquals("删除文件失败！文件id：" + id, errorOf(get("/file/deleteFile").param("id", String.valueOf(id))));
    }

    @Test
    void createSysFileTakesSuffixFromArgumentThenUrlThenType() {
        // The ".gif" argument wins over the ".jpg" in the url.
        assertEquals("n.gif", fileService.createSysFile("http://h/img/cat.jpg", "n", ".gif", null, "image").getFileName());
        assertEquals("n.jpg", fileService.createSysFile("http://h/img/cat.jpg", "n", null, null, "image").getFileName());
        // With no suffix in the url, an image gets ".png" and a plain file gets none.
        assertEquals("n.png", fileService.createSysFile("http://h/img/cat", "n", null, null, "image").getFileName());
        assertEquals("n", fileService.createSysFile("http://h/img/cat", "n", null, null, "file").getFileName());
        SysFile unnamed = fileService.createSysFile("cat.jpg", null, null, null, "file");
        // Without a name, a 36-character string of hex digits and dashes is generated, and the
        // url's ".jpg" still applies.
        assertTrue(unnamed.getFileName().matches("[0-9a-f-]{36}\\.jpg"), unnamed.getFileName());
    }

    @Test
    void pathsClimbingOutOfTheRootAreRefused() {
        int rows = fileRows();
        // One case climbs out through the folder, the other through the file name.
        for (String[] params : new String[][]{{"filePath", "../../x"}, {"fileName", "../../../x"}}) {
            var request = multipart("/file/uploadFile").file("file", IMAGE).param(params[0], params[1]);
            // The refusal reaches perform wrapped twice, so its message is read two causes down.
            Throwable error = assertThrows(Exception.class, () -> mvc.perform(request)).getCause().getCause();
            assertTrue(error.getMessage().startsWith("文件路径超出根目录"), error.getMessage());
        }
        assertEquals(rows, fileRows());
        // "../../x" under ROOT/file would resolve beside ROOT; nothing may be written there.
        assertFalse(Files.exists(ROOT.resolveSibling("x")));
    }
}
