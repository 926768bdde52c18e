// Stand-in for the outside clustering.Datapoint, which no registry serves: a point's vector and side vector.
package clustering;

import java.util.Arrays;

public class Datapoint {

    private final double[] vector;
    private final double[] sideVector;

    public Datapoint(double[] vector, double[] sideVector) {
        this.vector = vector;
        this.sideVector = sideVector;
    }

    public double[] getVector() {
        return vector;
    }

    public double[] getSideVector() {
        return sideVector;
    }

    @Override
    public String toString() {
        return Arrays.toString(vector) + Arrays.toString(sideVector);
    }
}
