/*
 * Boots the service on its real port and checks that both tables exist and that an unknown file id
 * comes back as an error body naming the id.
 */
package com.renvaza.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.web.client.TestRestTemplate;

class FileServiceStarterTest extends ServiceTestBase {

    @Resource
    private TestRestTemplate rest;

    @Test
    void startsWithTablesAndAnswersUnknownFileWithItsOwnError() {
        // Only tables in the connected schema are counted, so 2 means both were created.
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = DATABASE()"
                + " AND table_name IN ('sys_file', 'tb_skyler_record')", Integer.class));
        // Through TestRestTemplate the error arrives as a body, whereas MockMvc throws it.
        String body = rest.getForObject("/file/image?id=-1", String.class);
        assertTrue(body.contains("读取文件失败！文件id：-1"), body);
    }
}
