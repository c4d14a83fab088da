// Stand-in for the player SDK (com.visualon), which can't be had: a track's properties as a key/value list.
package com.visualon.OSMPPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VOOSMPAssetProperty {
    private final List<Map.Entry<String, ?>> properties;

    public VOOSMPAssetProperty(Map<String, ?> properties) { this.properties = new ArrayList<>(properties.entrySet()); }
    public int getPropertyCount() { return properties.size(); }
    public String getKey(int index) { return properties.get(index).getKey(); }
    public Object getValue(int index) { return properties.get(index).getValue(); }
}
