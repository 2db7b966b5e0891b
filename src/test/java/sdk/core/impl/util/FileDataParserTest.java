/*
 * Checks that FileDataParser.parse maps the snake_case keys of key text onto FileData fields, and
 * gives null for text it cannot use.
 */
package sdk.core.impl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qn.device.bean.FileData;

import org.junit.Test;

public class FileDataParserTest {

    @Test
    public void keyTextBecomesFileData() {
        // package_names stays the comma-joined string without being split, and the time stamp is
        // read as a long.
        FileData data = FileDataParser.parse("{\"app_id\":\"app1\",\"package_names\":\"com.a,com.b\","
                + "\"update_time_stamp\":1700000000000,\"server_type\":1,"
                + "\"models\":[{\"model\":\"S1\",\"internal_model\":\"0001\"}],\"physique_calculation\":true}");
        assertEquals("app1", data.getAppId());
        assertEquals("com.a,com.b", data.getPackageNameArray());
        assertEquals(1700000000000L, data.getUpdateTimeStamp());
        assertEquals(1, data.getServerType());
        assertEquals("S1", data.getModels().get(0).getModel());
        assertEquals("0001", data.getModels().get(0).getInternalModel());
        assertTrue(data.isPhysiqueCalculation());
    }

    @Test
    public void textThatIsNotAKeyFileGivesNull() {
        assertNull(FileDataParser.parse(null));
        assertNull(FileDataParser.parse("not a key file"));
        // Valid JSON with only package_names also gives null, so some field it lacks is required.
        assertNull(FileDataParser.parse("{\"package_names\":\"com.a\"}"));
    }
}
