/*
 * Tests Main's clusters-file parsing by direct calls, and its failure path in a separate JVM,
 * because fail ends the JVM. Files are written into a JUnit temporary directory created for each
 * test.
 */
package org.obnevio.viewer.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import clustering.Cluster;

import ij.IJ;
import ij.ImagePlus;
import ij.process.ByteProcessor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

    @TempDir
    Path dir;

    Path write(String name, String text) throws IOException {
        return Files.writeString(dir.resolve(name), text);
    }

    @Test
    void readsOneClusterPerLine() throws Exception {
        // The second line parses to size 7, the vector [3] and an empty side vector, since the
        // field is trimmed and the empty last field is kept.
        Cluster[] clusters = Main.readClusters(write("c.txt", "120;0.5,2;1,0\n7; 3 ;\n"));
        assertEquals(2, clusters.length);
        assertEquals(2, clusters[1].getID());
        assertEquals(7, clusters[1].getSize());
        assertArrayEquals(new double[] { 0.5, 2 }, clusters[0].getMode().getVector());
        assertArrayEquals(new double[] { 1, 0 }, clusters[0].getMode().getSideVector());
        assertArrayEquals(new double[0], clusters[1].getMode().getSideVector());
        assertNotEquals(clusters[0].getColor(), clusters[1].getColor());
        // A line with two fields must be rejected with an IOException.
        assertThrows(IOException.class, () -> Main.readClusters(write("d.txt", "5;1,2\n")));
    }

    @Test
    void aBadClustersFileEndsTheStartWithOneLine() throws Exception {
        Path image = dir.resolve("i.tif");
        // A valid 4×4 TIFF lets IJ.openImage succeed, so only the clusters file can fail.
        IJ.saveAsTiff(new ImagePlus("i", new ByteProcessor(4, 4)), image.toString());
        Path clusters = write("c.txt", "5;1,x;\n");
        // The child JVM uses the same java.home and class path, so it runs the same Main and
        // libraries.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), Main.class.getName(), image.toString(), clusters.toString())
                .start();
        // waitFor returns the child's exit code, which fail sets to 1.
        assertEquals(1, p.waitFor());
        // The whole of standard error must be that single line, built from the
        // NumberFormatException message for "x".
        assertEquals("cannot read clusters file " + clusters + ": For input string: \"x\"",
                new String(p.getErrorStream().readAllBytes()).strip());
    }
}
