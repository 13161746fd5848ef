/*
 * Tests the Skyler record endpoints. Before each test the record table is emptied and two uploaded
 * images are recorded in one batch. The tests check that insertBatch stores one row per image with
 * distinct codes, that records are grouped and listed by date, and that both delete endpoints also
 * remove the linked sys_file rows.
 */
package com.renvaza.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class SkylerRecordControllerTest extends ServiceTestBase {

    /**
     * Ids of the two images from setup, both recorded on the same date.
     */
    private long image1;
    private long image2;

    @BeforeEach
    void twoImagesRecordedOn20210101() throws Exception {
        // Only the record table is cleared; sys_file rows from other tests remain, so checks count
        // by id.
        jdbc.update("DELETE FROM tb_skyler_record");
        image1 = uploadImage();
        image2 = uploadImage();
        // imageId carries several ids as one comma-separated string, giving one record per id.
        mvc.perform(insertBatch("{\"imageId\": \"" + image1 + "," + image2 + "\", \"recordTime\": \"2021-01-01\", \"remark\": \"r\"}"));
    }

    private static MockHttpServletRequestBuilder insertBatch(String body) {
        return json("/skyler/record/insertBatch", body);
    }

    private long recordOf(long imageId) {
        // image_id is compared as a string, matching how the ids are sent.
        return jdbc.queryForObject("SELECT id FROM tb_skyler_record WHERE image_id = ?", Long.class, String.valueOf(imageId));
    }

    @Test
    void insertBatchStoresOneRowPerImageWithItsOwnCode() throws Exception {
        long image3 = uploadImage();
        String json = mvc.perform(insertBatch("{\"imageId\": \"" + image3 + "\", \"recordTime\": \"2021-02-03\", \"code\": \"c\"}"))
                .andReturn().getResponse().getContentAsString();
        // With a single image, the answer's id is that image's record.
        assertEquals(recordOf(image3), id(json));
        // The given code is stored unchanged, next to the given date.
        assertEquals(Map.of("code", "c", "record_time", "2021-02-03"), jdbc.queryForMap(
                "SELECT code, DATE_FORMAT(record_time, '%Y-%m-%d') AS record_time FROM tb_skyler_record WHERE id = ?", id(json)));
        // The two setup records received different codes, although none was sent.
        List<String> codes = jdbc.queryForList("SELECT code FROM tb_skyler_record WHERE record_time = '2021-01-01'", String.class);
        assertEquals(2, codes.size());
        assertNotEquals(codes.get(0), codes.get(1));
        // A missing recordTime is refused.
        assertEquals("记录日期不能为空！", errorOf(insertBatch("{\"imageId\": \"" + image3 + "\"}")));
        // A blank imageId counts as empty.
        assertEquals("上传图片不能为空！", errorOf(insertBatch("{\"imageId\": \" \", \"recordTime\": \"2021-01-01\"}")));
    }

    @Test
    void listRecordGroupCountsEachDate() throws Exception {
        // After the clear only the setup date exists, giving one group with a count of 2.
        mvc.perform(get("/skyler/record/listRecordGroup"))
                .andExpect(jsonPath("$.length()").value(1))
                .andExpect(jsonPath("$[0].recordTime").value("2021-01-01"))
                .andExpect(jsonPath("$[0].count").value(2));
    }

    @Test
    void listRecordByDateAnswersThatDatesRows() throws Exception {
        // Both setup rows come back for that date.
        mvc.perform(get("/skyler/record/listRecordByDate").param("recordTime", "2021-01-01"))
                .andExpect(jsonPath("$.length()").value(2))
                .andExpect(jsonPath("$[0].recordTime").value("2021-01-01"));
    }

    @Test
    void deleteRecordByDateRemovesRowsAndImages() throws Exception {
        mvc.perform(get("/skyler/record/deleteRecordByDate").param("date", "2021-01-01")).andExpect(content().string("true"));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM tb_skyler_record", Integer.class));
        // Deleting by date also removes the sys_file rows of the linked images.
        assertEquals(0, count("sys_file", image1) + count("sys_file", image2));
        // A blank date counts as missing.
        assertEquals("删除日期不能为空！", errorOf(get("/skyler/record/deleteRecordByDate").param("date", " ")));
    }

    @Test
    void deleteRecordRemovesRowAndImage() throws Exception {
        long id = recordOf(image1);
        mvc.perform(get("/skyler/record/deleteRecord").param("id", String.valueOf(id))).andExpect(content().string(String.valueOf(id)));
        assertEquals(0, count("tb_skyler_record", id));
        // Only this record's image goes; the other image's row stays.
        assertEquals(0, count("sys_file", image1));
        assertEquals(1, count("sys_file", image2));
        // A second delete of the same id fails because the record no longer exists.
        assertEquals("获取记录失败！", errorOf(get("/skyler/record/deleteRecord").param("id", String.valueOf(id))));
    }
}
