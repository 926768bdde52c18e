// Stand-in for the outside clustering.BarCode, which no registry serves: the values of a Datapoint's
// vector followed by its side vector.
package clustering;

import java.util.Arrays;
import java.util.stream.DoubleStream;

public class BarCode {

    private final double[] values;

    public BarCode(Datapoint dp) {
        values = DoubleStream.concat(Arrays.stream(dp.getVector()), Arrays.stream(dp.getSideVector())).toArray();
    }

    public double[] getValues() {
        return values;
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
