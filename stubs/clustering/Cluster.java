// Stand-in for the outside clustering.Cluster, which no registry serves: a cluster's ID, size, mode and colour.
package clustering;

import java.awt.Color;

public class Cluster {

    private final int id;
    private final int size;
    private final Datapoint mode;
    private Color color;

    public Cluster(int id, int size, Datapoint mode, Color color) {
        this.id = id;
        this.size = size;
        this.mode = mode;
        this.color = color;
    }

    public int getID() {
        return id;
    }

    public int getSize() {
        return size;
    }

    public Datapoint getMode() {
        return mode;
    }

    public BarCode getBarcode() {
        return new BarCode(mode);
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
