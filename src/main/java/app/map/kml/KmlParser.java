/*
 * Reads a KML file from a local path and returns the positions of its point placemarks as map
 * LatLng values. It walks a fixed depth: the root's children, then their Placemark children, then
 * each Placemark's Point, then that Point's coordinates element. Placemarks nested any deeper,
 * such as inside folders within the document, are not reached. Points are returned in document
 * order.
 */
package app.map.kml;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class KmlParser {

    /**
     * Returns an empty list when the file is missing or not well-formed XML; if one of those
     * errors hits mid-walk, the points already collected are returned.
     */
    public static List<LatLng> loadCoordinates(Context context,String localPath){
        List<LatLng> list = new ArrayList<>();
        SAXReader reader = new SAXReader();
        // Resolve external entities to nothing so the file cannot pull in other content
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        try {
            InputStream input = new FileInputStream (new File(localPath));
            Document document = reader.read(input);
            if (document == null) {
                return list;
            }
            Element root = document.getRootElement();
            //kml
            List<Element> kmllist = new ArrayList<>();
            kmllist = root.elements();
            if (kmllist.isEmpty()){
                return list;
            }
            // Each child of the root, for example a Document element, is scanned only one level
            // down for Placemark elements.
            for (Element kml : kmllist) {
                List<Element> docList = kml.elements();
                if (docList.isEmpty()){
                    continue;
                }
                for (Element docEle : docList) {
                    if (!"Placemark".equals(docEle.getName())){
                        continue;
                    }
                    List<Element> placemarkItems = new ArrayList<>();
                    placemarkItems = docEle.elements();
                    for (Element item:placemarkItems){
                        // Lines and polygons inside a Placemark are skipped; only Point geometry
                        // adds a position.
                        if (!"Point".equals(item.getName())){
                            continue;
                        }
                        List<Element> pointInfo = new ArrayList<>();
                        pointInfo = item.elements();
                        if (pointInfo.isEmpty()){
                            continue;
                        }
                        for (Element point : pointInfo) {
                            if (!"coordinates".equals(point.getName())){
                                continue;
                            }
                            // Leading and trailing whitespace is removed, so padded coordinate
                            // text still splits cleanly.
                            String coordinates = point.getTextTrim();
                            if (!TextUtils.isEmpty(coordinates)){
                                // KML order is longitude,latitude[,altitude]. For "116.3,39.9,0"
                                // the array is ["116.3","39.9","0"], which gives longitude 116.3
                                // and latitude 39.9. If the text holds several tuples, only the
                                // first one is used.
                                String[] array = coordinates.split(",");
                                // Text with no comma throws ArrayIndexOutOfBoundsException, and a
                                // non-numeric part throws NumberFormatException. Neither is caught
                                // here, so both reach the caller.
                                double longitude = Double.valueOf(array[0]);
                                double latitude = Double.valueOf(array[1]);
                                // LatLng takes latitude first, which is why the two parsed values
                                // are swapped here.
                                LatLng latLng = new LatLng(latitude,longitude);
                                list.add(latLng);
                            }
                        }
                    }
                }
            }
        } catch (DocumentException e) {
        } catch (IOException e) {
        }
        return list;
    }
}
