/*
 * Checks that a class-record JSON maps onto ClassRecInfoEntity through Gson, nested lists
 * included, and that the fields holding JSON as text (others, scores, scoreConfig) parse again in
 * a second step. A second test writes the record's groups and a score row through Java
 * serialization and reads them back. Both tests build the entity with the parse helper from the
 * one constant record.
 */
package com.eldaren.weclassapp.Entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** A class record as REST/getClassRec sends it, mapped the way ClassDetailActivity maps it. */
public class ClassRecInfoEntityTest {

    /**
     * The others, scores and scoreConfig values are escaped JSON inside strings, so the entity
     * keeps them as text. The empty afterQuizs array and empty afterQuizIds string cover the empty
     * case.
     */
    private static final String RECORD = "{\"name\":\"第3课\",\"startTime\":\"2024-03-01 08:00:00\","
            + "\"endTime\":\"2024-03-01 08:45:00\",\"status\":1,\"kclassId\":7,"
            + "\"courses\":[{\"id\":\"21\",\"name\":\"几何\",\"category\":10,\"images\":\"\",\"images2\":\"standard1.jpg\"}],"
            + "\"quizs\":[{\"id\":4,\"name\":\"小测\",\"type\":10,\"difficulty\":3,\"timelimit\":15,\"publish\":true}],"
            + "\"afterQuizs\":[],\"quizIds\":\"4\",\"afterQuizIds\":\"\","
            + "\"others\":\"[{\\\"name\\\":\\\"a.png\\\",\\\"type\\\":10,\\\"fileId\\\":\\\"f1\\\",\\\"thumbnailUrl\\\":\\\"/t/f1\\\"}]\","
            + "\"scores\":\"{\\\"1\\\":{\\\"stuId\\\":1,\\\"score0\\\":2,\\\"score2\\\":3,\\\"score3\\\":4,\\\"score4\\\":5,\\\"score5\\\":6}}\","
            + "\"scoreConfig\":\"{\\\"type2\\\":{\\\"speaker\\\":3,\\\"member\\\":1}}\","
            + "\"signedStudents\":[{\"id\":1,\"name\":\"张三\",\"studentNo\":\"S01\",\"portrait\":\"p/1.png\"}],"
            + "\"unSignedStudents\":[{\"id\":2,\"name\":\"李四\",\"studentNo\":\"S02\",\"portrait\":\"\"}],"
            + "\"groups\":[{\"id\":1,\"name\":\"第1小组\",\"stuIds\":[{\"id\":1,\"name\":\"张三\",\"studentNo\":\"S01\",\"portrait\":\"p/1.png\"}]}],"
            + "\"acts\":[{\"id\":9,\"prodId\":3,\"name\":\"期中测评\",\"enrollNum\":12,\"publish\":false,"
            + "\"startDate\":\"2024-03-01 00:00:00\",\"deadline\":\"2024-03-08 00:00:00\"}]}";

    private static ClassRecInfoEntity parse() throws Exception {
        // The text passes through JSONObject and back before Gson maps it, so invalid JSON in
        // RECORD fails at this step.
        return new Gson().fromJson(new JSONObject(RECORD).toString(), ClassRecInfoEntity.class);
    }

    @Test
    public void recordListsAndJsonTextFieldsReadBack() throws Exception {
        ClassRecInfoEntity rec = parse();
        assertEquals(1, rec.getStatus());
        assertEquals(7, rec.getKclassId());
        assertEquals("21", rec.getCourses().get(0).getId());
        // The zero tolerance holds because the JSON integer 3 reads as exactly 3.0f.
        assertEquals(3f, rec.getQuizs().get(0).getDifficulty(), 0f);
        assertEquals(0, rec.getAfterQuizs().size());
        assertEquals("S01", rec.getSignedStudents().get(0).getStudentNo());
        assertEquals("李四", rec.getUnSignedStudents().get(0).getName());
        assertEquals("p/1.png", rec.getGroups().get(0).getStuIds().get(0).getPortrait());
        assertEquals(3, rec.getActs().get(0).getProdId());
        // The others field is plain text here, so it is parsed again as a JSONArray to reach the
        // first entry's fileId.
        assertEquals("f1", new JSONArray(rec.getOthers()).getJSONObject(0).getString("fileId"));

        // As ScoreStudentFragment reads the scores: the total sums the five shown score columns.
        Map<Integer, StudentScore> scores = new Gson().fromJson(rec.getScores(),
                new TypeToken<Map<Integer, StudentScore>>() {}.getType());
        // getTotalScore gives the sum only after this call. The row has score0, score2, score3,
        // score4 and score5 as 2, 3, 4, 5 and 6, so the expected total is 20.
        scores.get(1).setTotalScoreValue();
        assertEquals(2 + 3 + 4 + 5 + 6, scores.get(1).getTotalScore());
        assertEquals(3, scores.get(1).getScore2());
        // As AddScore reads the score config.
        Map<String, Map<String, Double>> config = new Gson().fromJson(rec.getScoreConfig(),
                new TypeToken<Map<String, Map<String, Double>>>() {}.getType());
        // The type token makes Gson read every config number as a Double, so the JSON 3 compares
        // as 3.0.
        assertEquals(3.0, config.get("type2").get("speaker"), 0);
        // A record with no scores yet gives no map, which the score screens handle.
        assertNull(new Gson().fromJson((String) null, Map.class));
    }

    /** Groups and score rows travel inside a Serializable Intent extra to the projection screen. */
    @Test
    public void groupsAndScoreRowsSurviveSerialization() throws Exception {
        ClassRecInfoEntity rec = parse();
        // A row with only stuId set still has to serialize with its defaults.
        StudentScore row = new StudentScore();
        row.setStuId(2);
        ArrayList<Object> data = new ArrayList<>();
        data.add(rec.getGroups());
        data.add(row);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // writeObject needs every object reached from the list, including each Group and its
        // students, to be Serializable, or it throws NotSerializableException.
        new ObjectOutputStream(bytes).writeObject(data);
        List<?> back = (List<?>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The name sits two lists deep, so a match shows the nested students came back with their
        // fields.
        assertEquals("张三", ((List<Group>) back.get(0)).get(0).getStuIds().get(0).getName());
    }
}
