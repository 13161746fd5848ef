/*
 * Shared setup for the service tests. It points the storage root at a fresh temporary folder and
 * gives subclasses MockMvc and JdbcTemplate. Its helpers upload bytes, post JSON, read the id from
 * a response and catch the message of the error a request ends in.
 */
package com.renvaza.file;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Resource;

import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.util.NestedServletException;

/**
 * The whole service on a random port against MariaDB (database renvaza_file_test), storage root in a temporary folder;
 * downloads may come from 127.0.0.1 only, not from localhost.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"database.name=renvaza_file_test", "download.allowed-hosts=127.0.0.1"})
@AutoConfigureMockMvc
public abstract class ServiceTestBase {

    // Created once when the class loads, so every test in the run shares one folder; nothing here
    // empties it.
    protected static final Path ROOT;

    static {
        try {
            ROOT = Files.createTempDirectory("renvaza-file");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Resource
    protected MockMvc mvc;
    @Resource
    protected JdbcTemplate jdbc;

    @DynamicPropertySource
    static void storageRoot(DynamicPropertyRegistry registry) {
        // Registered as a supplier, so the storage-root property takes ROOT's path when the
        // context starts.
        registry.add("os.linux.path", ROOT::toString);
    }

    /**
     * Uploads bytes through /file/uploadFile and answers the response body.
     */
    protected String upload(byte[] bytes, String... params) throws Exception {
        // The part is named "file", with original name a.png and no content type.
        var request = multipart("/file/uploadFile").file(new MockMultipartFile("file", "a.png", null, bytes));
        // Arguments are read in name/value pairs; an odd count throws at params[i + 1].
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        // Any status other than 200 fails the calling test here.
        return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    protected long uploadImage() throws Exception {
        // Stores three bytes as an image and answers the new row's id.
        return id(upload(new byte[]{1, 2, 3}, "fileType", "image"));
    }

    protected static MockHttpServletRequestBuilder json(String path, String body) {
        return post(path).contentType(MediaType.APPLICATION_JSON).content(body);
    }

    protected static long id(String json) {
        // JsonPath returns Integer or Long depending on the size of the number, so the value is
        // read as Number.
        return ((Number) JsonPath.read(json, "$.id")).longValue();
    }

    protected int count(String table, long id) {
        // The table name is joined into the SQL, so callers pass a fixed name such as sys_file.
        return jdbc.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE id = ?", Integer.class, id);
    }

    /**
     * The message of the exception the request ends with.
     */
    protected String errorOf(RequestBuilder request) {
        Exception error = assertThrows(Exception.class, () -> mvc.perform(request));
        // MockMvc wraps exceptions from handlers in NestedServletException; unwrapping once yields
        // the message thrown by the service itself.
        return (error instanceof NestedServletException ? error.getCause() : error).getMessage();
    }
}
