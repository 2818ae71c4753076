package app.map.kml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class KmlParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String kml(String placemarks) throws Exception {
        File file = folder.newFile("field.kml");
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>地块</name>\n"
                + placemarks + "</Document></kml>\n").getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    private static String point(String coordinates) {
        return "<Placemark><Point><coordinates>" + coordinates + "</coordinates></Point></Placemark>\n";
    }

    @Test
    public void readsBoundaryPolygonVertices() throws Exception {
        String path = kml(point("120.1,30.2,0") + point("120.2,30.2,0") + point("\n  120.2,30.3,0\n") + point("120.1,30.3,0"));

        assertEquals(Arrays.asList(new LatLng(30.2, 120.1), new LatLng(30.2, 120.2),
                new LatLng(30.3, 120.2), new LatLng(30.3, 120.1)), KmlParser.loadCoordinates(null, path));
    }

    @Test
    public void fileWithoutCoordinatesGivesEmptyList() throws Exception {
        String path = kml("<Placemark><name>A</name></Placemark>\n" + point("\n"));

        assertTrue(KmlParser.loadCoordinates(null, path).isEmpty());
    }
}
