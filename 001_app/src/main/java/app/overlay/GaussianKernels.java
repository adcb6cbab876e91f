/*
 * Builds ten Gaussian blur kernel sets as ConvolveOps when the class loads. Each set has a
 * horizontal pass, a vertical pass and a square two-dimensional kernel. Each weight averages the
 * Gaussian density over evenly spaced samples across its cell. The weights are then scaled so that
 * each kernel sums to one.
 */
package app.overlay;

import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

final class GaussianKernels {
   static ConvolveOp[][] separableKernels;
   static ConvolveOp[] squareKernels;

   /**
    * Averages the density at 11 points from x-0.5 to x+0.5 in steps of 0.1. The bound x+0.6 still
    * includes the x+0.5 sample if rounding in the running sum pushes it slightly past.
    */
   static double gaussian1d(double sigma, double x) {
      double norm = 1.0 / (Math.sqrt(Math.PI * 2) * sigma);
      double sum = 0.0;

      for (double sample = x - 0.5; sample < x + 0.6; sample += 0.1) {
         sum += norm * Math.pow(Math.E, -(sample * sample) / (2.0 * sigma * sigma));
      }

      return sum / 11.0;
   }

   /**
    * Uses the same sampling on both axes, giving 11 by 11, or 121, samples per cell.
    */
   static double gaussian2d(double sigma, double x, double y) {
      double norm = 1.0 / (Math.PI * 2 * sigma * sigma);
      double sum = 0.0;

      for (double sampleY = y - 0.5; sampleY < y + 0.6; sampleY += 0.1) {
         for (double sampleX = x - 0.5; sampleX < x + 0.6; sampleX += 0.1) {
            sum += norm * Math.pow(Math.E, -(sampleX * sampleX + sampleY * sampleY) / (2.0 * sigma * sigma));
         }
      }

      return sum / 121.0;
   }

   static float[] kernel1d(double sigma, int size) {
      float[] kernel = new float[size];
      float total = 0.0F;

      for (int i = 0; i < size; i++) {
         // Offsets are centred on the array. For size 5 they run from -2 to 2.
         float value = (float)gaussian1d(sigma, i - size / 2);
         kernel[i] = value;
         total += value;
      }

      for (int i = 0; i < kernel.length; i++) {
         // Dividing by the total makes the weights sum to one, so a blur keeps overall brightness.
         kernel[i] /= total;
      }

      return kernel;
   }

   static float[] kernel2d(double sigma, int size) {
      float[] kernel = new float[size * size];
      float total = 0.0F;

      for (int row = 0; row < size; row++) {
         for (int column = 0; column < size; column++) {
            // Column gives the x offset and row the y offset; the index column + row * size fills
            // the array row by row, the layout Kernel reads.
            float value = (float)gaussian2d(sigma, column - size / 2, row - size / 2);
            kernel[column + row * size] = value;
            total += value;
         }
      }

      for (int i = 0; i < kernel.length; i++) {
         kernel[i] /= total;
      }

      return kernel;
   }

   static {
      // Sizes and radii pair by index: entry 0 is a 5-wide kernel with sigma 0.5, and entry 9 is
      // 15 wide with sigma 4.0.
      int[] sizes = new int[]{5, 7, 9, 9, 11, 11, 13, 13, 15, 15};
      double[] radii = new double[]{0.5, 1.0, 1.5, 2.0, 2.33, 2.66, 3.0, 3.33, 3.66, 4.0};
      separableKernels = new ConvolveOp[10][2];
      squareKernels = new ConvolveOp[10];
      for (int i = 0; i < separableKernels.length; i++) {
         // Slot 0 is the horizontal pass (size by 1) and slot 1 the vertical pass (1 by size),
         // both built from the same weights.
         separableKernels[i][0] = new ConvolveOp(new Kernel(sizes[i], 1, kernel1d(radii[i], sizes[i])));
         separableKernels[i][1] = new ConvolveOp(new Kernel(1, sizes[i], kernel1d(radii[i], sizes[i])));
         squareKernels[i] = new ConvolveOp(new Kernel(sizes[i], sizes[i], kernel2d(radii[i], sizes[i])));
      }
   }
}
