/*
 * Gives the rail map screen the pixel size of its map image and a fixed list of stations. Each
 * station has a name, a code, a latitude, a longitude and an x and y pixel position on that image.
 * The image dimensions are set before view creation is handed to RailMapFragment, and
 * getAllStations builds a fresh list on every call. Every x position shown is below the 2448-pixel
 * width, and every y position is below the 2736-pixel height.
 */
package com.obmevo.android.dcmetro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.elsarel.transitapis.model.Stop;
import com.elsarel.userinterface.systemmap.RailMapFragment;

import java.util.ArrayList;
import java.util.List;

public class SystemMapFragment extends RailMapFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // pixel size of the system map image
        SYSTEM_MAP_WIDTH = 2448;
        // Both sizes are assigned before super.onCreateView runs, so anything the superclass reads
        // from them while building the view sees these values.
        SYSTEM_MAP_HEIGHT = 2736;


        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected List<Stop> getAllStations() {
        // name, station code, latitude, longitude, x and y pixel position on the map
        List<Stop> allStations = new ArrayList<>();

        // Metro Center appears here as A01 and again below as C01, with the same coordinates and
        // pixel position, so the list holds two entries for one point on the map.
        allStations.add(createStation("Metro Center", "A01", 38.89831447, -77.028078, 1286, 1371)); // A01
        allStations.add(createStation("Farragut North", "A02", 38.90320195, -77.03970083, 1177, 1193)); // A02
        allStations.add(createStation("Dupont Circle", "A03", 38.90959806, -77.04341436, 1144, 1143)); // A03
        allStations.add(createStation("Woodley Park Zoo", "A04", 38.92508514, -77.05241802, 1103, 1102)); // A04
        allStations.add(createStation("Cleveland Park", "A05", 38.93476289, -77.05804252, 1062, 1061)); // A05
        allStations.add(createStation("Van Ness UDC", "A06", 38.94326529, -77.06298618, 1028, 1026)); // A06
        allStations.add(createStation("Tenleytown", "A07", 38.94885144, -77.07958733, 976, 1020)); // A07
        allStations.add(createStation("Friendship Heights", "A08", 38.95948387, -77.08499581, 936, 991)); // A08
        allStations.add(createStation("Bethesda", "A09", 38.98439366, -77.09412919, 883, 937)); // A09
        allStations.add(createStation("Medical Center", "A10", 39.00005648, -77.09695229, 825, 881)); // A10
        allStations.add(createStation("Grosvenor", "A11", 39.02926895, -77.10384972, 767, 823)); // A11
        allStations.add(createStation("White Flint", "A12", 39.04815136, -77.11282986, 710, 764)); // A12
        allStations.add(createStation("Twinbrook", "A13", 39.06246765, -77.12081795, 653, 708)); // A13
        allStations.add(createStation("Rockville", "A14", 39.08432161, -77.14612534, 595, 651)); // A14
        // Pixel positions are not a linear projection of the coordinates. Shady Grove, at latitude
        // 39.12, sits at y 592, while Glenmont, further south at 39.06, sits higher on the image
        // at y 482.
        allStations.add(createStation("Shady Grove", "A15", 39.11992732, -77.16462733, 538, 592)); // A15

        // Gallery Place is repeated later as F01 with identical values. It shares a row with Metro
        // Center (y 1370 and 1371) and sits 154 pixels to its right, since 1440 minus 1286 is 154.
        allStations.add(createStation("Gallery Place", "B01", 38.89831681, -77.02191539, 1440, 1370)); // B01
        allStations.add(createStation("Judiciary Square", "B02", 38.89609032, -77.01663896, 1539, 1372)); // B02
        allStations.add(createStation("Union Station", "B03", 38.89776604, -77.00741429, 1644, 1326)); // B03
        allStations.add(createStation("Rhode Island Avenue", "B04", 38.92105969, -76.99593692, 1664, 1154)); // B04
        allStations.add(createStation("Brookland", "B05", 38.93321099, -76.99453429, 1644, 1127)); // B05
        allStations.add(createStation("Fort Totten", "B06", 38.95184677, -77.00220308, 1514, 969)); // B06
        allStations.add(createStation("Takoma", "B07", 38.97607853, -77.0181767, 1367, 822)); // B07
        // From Silver Spring to Glenmont x stays at 1342 and y drops by 63 or 64 per station (672,
        // 609, 545, 482), so this stretch is an evenly spaced vertical run.
        allStations.add(createStation("Silver Spring", "B08", 38.99394937, -77.03101783, 1342, 672)); // B08
        allStations.add(createStation("Forest Glen", "B09", 39.01495428, -77.04291655, 1342, 609)); // B09
        allStations.add(createStation("Wheaton", "B10", 39.03752714, -77.05010705, 1342, 545)); // B10
        allStations.add(createStation("Glenmont", "B11", 39.06178377, -77.05355736, 1342, 482)); // B11

        // B35 is placed between Union Station and Rhode Island Avenue on the image. It has the
        // same x of 1644 as Union Station, and its y of 1257 lies between their 1326 and 1154.
        allStations.add(createStation("NoMa Gallaudet U", "B35", 38.90701621, -77.00302045, 1644, 1257)); // B35

        // C01 repeats A01 exactly.
        allStations.add(createStation("Metro Center", "C01", 38.89831447, -77.028078, 1286, 1371)); // c01
        // McPherson Square, Farragut West and Foggy Bottom share y 1268 and form a horizontal run.
        allStations.add(createStation("McPherson Square", "C02", 38.9013328, -77.03363417, 1225, 1268)); // c02
        allStations.add(createStation("Farragut West", "C03", 38.90131289, -77.04069542, 1116, 1268)); // c03
        allStations.add(createStation("Foggy Bottom", "C04", 38.90069801, -77.05027774, 1056, 1268)); // c04
        allStations.add(createStation("Rosslyn", "C05", 38.8959791, -77.07090869, 861, 1375)); // c05
        allStations.add(createStation("Arlington Cemetery", "C06", 38.88468686, -77.06281013, 993, 1667)); // c06
        allStations.add(createStation("Pentagon", "C07", 38.8694627, -77.05371567, 1101, 1820)); // c07
        allStations.add(createStation("Pentagon City", "C08", 38.86188239, -77.05953892, 1101, 1920)); // c08
        allStations.add(createStation("Crystal City", "C09", 38.85790432, -77.05028981, 1148, 2005)); // c09
        allStations.add(createStation("National Arpt", "C10", 38.85341639, -77.04404229, 1231, 2054)); // c10
        allStations.add(createStation("Braddock Road", "C12", 38.81414367, -77.05366757, 1231, 2118)); // c12
        allStations.add(createStation("King Street", "C13", 38.80658612, -77.06081121, 1231, 2201)); // c13
        allStations.add(createStation("Eisenhower Avenue", "C14", 38.80042545, -77.07087439, 1249, 2298)); // c14
        allStations.add(createStation("Huntington", "C15", 38.79391585, -77.07520579, 1249, 2390)); // c15

        // Federal Triangle and Smithsonian share x 1286 with Metro Center, which places them
        // directly below it at y 1450 and 1509.
        allStations.add(createStation("Federal Triangle", "D01", 38.89318087, -77.028132, 1286, 1450)); // d01
        allStations.add(createStation("Smithsonian", "D02", 38.8880187, -77.02806623, 1286, 1509)); // d02
        // L'Enfant Plaza is repeated later as F03 with the same values.
        allStations.add(createStation("L'Enfant Plaza", "D03", 38.88483773, -77.02190848, 1440, 1574)); // d03
        allStations.add(createStation("Federal Center SW", "D04", 38.88507236, -77.01586822, 1529, 1573)); // d04
        allStations.add(createStation("Capitol South", "D05", 38.8850625, -77.00513942, 1608, 1573)); // d05
        allStations.add(createStation("Eastern Market", "D06", 38.88462226, -76.99600113, 1680, 1559)); // d06
        allStations.add(createStation("Potomac Avenue", "D07", 38.88126327, -76.98549532, 1722, 1517)); // d07
        allStations.add(createStation("Stadium Armory", "D08", 38.88670909, -76.9770889, 1807, 1498)); // d08
        allStations.add(createStation("Minnesota Avenue", "D09", 38.89919122, -76.94674773, 1949, 1443)); // d09
        allStations.add(createStation("Deanwood", "D10", 38.9081785, -76.93525678, 1995, 1397)); // d10
        allStations.add(createStation("Cheverly", "D11", 38.91663185, -76.91662804, 2040, 1350)); // d11
        allStations.add(createStation("Landover", "D12", 38.93350623, -76.89119797, 2087, 1304)); // d12
        allStations.add(createStation("New Carrollton", "D13", 38.94778486, -76.87184129, 2133, 1259)); // d13

        // Mt Vernon Sq and Shaw share x 1440 with Gallery Place, which places them above it at y
        // 1285 and 1211.
        allStations.add(createStation("Mt Vernon Sq", "E01", 38.90643681, -77.02191438, 1440, 1285)); // e01
        allStations.add(createStation("Shaw", "E02", 38.91347687, -77.0219117, 1440, 1211)); // e02
        allStations.add(createStation("U Street", "E03", 38.9170024, -77.02749589, 1380, 1142)); // e03
        allStations.add(createStation("Columbia Heights", "E04", 38.92783797, -77.03255212, 1321, 1072)); // e04
        allStations.add(createStation("Georgia Avenue", "E05", 38.93743463, -77.0234609, 1380, 1014)); // e05
        // Fort Totten appears here as E06 and earlier as B06, both times at pixel position 1514,
        // 969.
        allStations.add(createStation("Fort Totten", "E06", 38.95184677, -77.00220308, 1514, 969)); // e06
        allStations.add(createStation("West Hyattsville", "E07", 38.95504017, -76.96957668, 1591, 892)); // e07
        allStations.add(createStation("Prince Georges Plaza", "E08", 38.96538545, -76.95588151, 1637, 845)); // e08
        allStations.add(createStation("College Park", "E09", 38.97863363, -76.92812498, 1684, 798)); // e09
        allStations.add(createStation("Greenbelt", "E10", 39.01114586, -76.91105757, 1731, 751)); // e10

        // F01 repeats B01 and F03 repeats D03. Archives, at 1440, 1450, lies on the same x between
        // those two.
        allStations.add(createStation("Gallery Place", "F01", 38.89831681, -77.02191539, 1440, 1370)); // F01
        allStations.add(createStation("Archives", "F02", 38.89366522, -77.02191439, 1440, 1450)); // F02
        allStations.add(createStation("L'Enfant Plaza", "F03", 38.88483773, -77.02190848, 1440, 1574)); // F03
        // Waterfront and Navy Yard share y 1780.
        allStations.add(createStation("Waterfront", "F04", 38.87646187, -77.01750521, 1521, 1780)); // F04
        allStations.add(createStation("Navy Yard", "F05", 38.87648108, -77.00508565, 1583, 1780)); // F05
        allStations.add(createStation("Anacostia", "F06", 38.86296312, -76.99537074, 1693, 1821)); // F06
        allStations.add(createStation("Congress Height", "F07", 38.8456577, -76.98851193, 1732, 1861)); // F07
        allStations.add(createStation("Southern Ave", "F08", 38.84108578, -76.97505414, 1789, 1894)); // F08
        allStations.add(createStation("Naylor Road", "F09", 38.85130138, -76.95626271, 1865, 1881)); // F09
        allStations.add(createStation("Suitland", "F10", 38.84396455, -76.93187016, 1913, 1928)); // F10
        allStations.add(createStation("Branch Avenue", "F11", 38.82644635, -76.91146422, 1960, 1975)); // F11

        // All five G stations share y 1517, and x steps by 56 or 57 pixels (2028, 2085, 2142,
        // 2198, 2254).
        allStations.add(createStation("Benning Road", "G01", 38.89097568, -76.93836487, 2028, 1517)); // G01
        allStations.add(createStation("Capitol Heights", "G02", 38.88946586, -76.91180811, 2085, 1517)); // G02
        allStations.add(createStation("Addison Road", "G03", 38.88674782, -76.89410791, 2142, 1517)); // G03
        allStations.add(createStation("Morgan Blvd", "G04", 38.89383493, -76.86807477, 2198, 1517)); // G04
        allStations.add(createStation("Largo Town Center", "G05", 38.90506881, -76.84203752, 2254, 1517)); // G05

        allStations.add(createStation("Van Dorn St", "J02", 38.79930767, -77.12911152, 922, 2250)); // J02
        allStations.add(createStation("Franconia-Springfield", "J03", 38.76652189, -77.16797018, 807, 2390)); // J03

        // All eight K stations share y 1438, while x falls from 782 at Court House to 301 at
        // Vienna.
        allStations.add(createStation("Court House", "K01", 38.89017553, -77.08713123, 782, 1438)); // K01
        allStations.add(createStation("Clarendon", "K02", 38.88670484, -77.0953941, 727, 1438)); // K02
        allStations.add(createStation("Virginia Square", "K03", 38.88336615, -77.10297729, 672, 1438)); // K03
        allStations.add(createStation("Ballston", "K04", 38.88218287, -77.11316884, 616, 1438)); // K04
        allStations.add(createStation("E Falls Church", "K05", 38.88595317, -77.15688302, 546, 1438)); // K05
        allStations.add(createStation("W Falls Church", "K06", 38.90078055, -77.18909482, 449, 1438)); // K06
        allStations.add(createStation("Dunn Loring", "K07", 38.88362514, -77.22716067, 375, 1438)); // K07
        allStations.add(createStation("Vienna", "K08", 38.87760112, -77.27262226, 301, 1438)); // K08

        // From McLean to Wiehle-Reston East, x falls by 38 at each step and y by 38 or 39, a
        // diagonal run from 452, 1394 to 300, 1240.
        allStations.add(createStation("McLean", "N01", 38.924432, -77.210295, 452, 1394)); // N01
        allStations.add(createStation("Tysons Corner", "N02", 38.920496, -77.222262, 414, 1355)); // N02
        allStations.add(createStation("Greensboro", "N03", 38.921732, -77.234607, 376, 1317)); // N03
        allStations.add(createStation("Spring Hill", "N04", 38.928872, -77.241472, 338, 1279)); // N04
        allStations.add(createStation("Wiehle-Reston East", "N06", 38.947800, -77.340270, 300, 1240)); // N06

        // Entries come back in insertion order, grouped by the letter of their code.
        return allStations;
    }
}
