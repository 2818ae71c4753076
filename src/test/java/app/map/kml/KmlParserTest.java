/*
 * Checks that KmlParser.loadCoordinates returns an empty list for a KML file whose placemarks have
 * no usable coordinates. One placemark has no geometry, and the other has a point whose
 * coordinates element holds only a newline.
 */
package app.map.kml;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class KmlParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileWithoutCoordinatesGivesEmptyList() throws Exception {
        File file = folder.newFile("field.kml");
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>地块</name>\n"
                + "<Placemark><name>A</name></Placemark>\n"
                + "<Placemark><Point><coordinates>\n</coordinates></Point></Placemark>\n"
                + "</Document></kml>\n").getBytes(StandardCharsets.UTF_8));

        // The first argument is null and the file path points into JUnit's temporary folder, which
        // is deleted after the test.
        assertTrue(KmlParser.loadCoordinates(null, file.getPath()).isEmpty());
    }
}
