package bratenia.utils.math;

import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

public final class Fft
  {
  
  /**
   * Computes the discrete Fourier transform (DFT) of the given complex vector, storing the result back into the vector.
   * <p>
   * The vector can have any length. This is a wrapper function. The transform direction is forward.
   * This requires that the vector is not null and that its elements are not null.
   */
  public static void forward(Complex[] vector)
    {
    FxThreads.assertThread(false);
    Preconditions.checkArgument(vector != null);
    if (MathUtils.isPowerOfTwo((long) vector.length))
      forwardRadix2(vector);
    else
      forwardArbitrary(vector);
    }


  /**
   * Computes the inverse discrete Fourier transform (IDFT) of the given complex vector, storing the result back into the vector.
   * <p>
   * The vector can have any length. This is a wrapper function. The result is scaled by 1/n.
   * This requires that the vector is not null and that its elements are not null.
   */
  public static void inverse(Complex[] vector)
    {
    FxThreads.assertThread(false);
    Preconditions.checkArgument(vector != null);
    if (MathUtils.isPowerOfTwo((long) vector.length))
      inverseRadix2(vector);
    else
      inverseArbitrary(vector);
    }


  /**
   * Computes the discrete Fourier transform (DFT) of the given complex vector, storing the result back into the vector.
   * <p>
   * The vector can have any length. This requires that the vector is not null and that its elements are not null.
   */
  static void forwardArbitrary(Complex[] vector)
    {
    Preconditions.checkArgument(vector != null);
    double[] real = new double[vector.length];
    double[] imag = new double[vector.length];
    for (int i = 0; i < vector.length; i++)
      {
      real[i] = vector[i].getReal();
      imag[i] = vector[i].getImag();
      }
    bluestein(imag, real);
    for (int i = 0; i < vector.length; i++)
      vector[i] = new Complex(real[i], imag[i]);
    }


  /**
   * Computes the inverse discrete Fourier transform (IDFT) of the given complex vector, storing the result back into the vector.
   * <p>
   * The vector can have any length. This requires that the vector is not null and that its elements are not null.
   */
  static void inverseArbitrary(Complex[] vector)
    {
    Preconditions.checkArgument(vector != null);
    double[] real = new double[vector.length];
    double[] imag = new double[vector.length];
    for (int i = 0; i < vector.length; i++)
      {
      real[i] = vector[i].getReal();
      imag[i] = vector[i].getImag();
      }
    bluestein(real, imag);
    for (int i = 0; i < vector.length; i++)
      vector[i] = new Complex(real[i] / vector.length, imag[i] / vector.length);
    }


  /**
   * Computes the discrete Fourier transform (DFT) of the given complex vector, storing the result back into the vector.
   * <p>
   * The vector's length must be a power of 2. Uses the Cooley-Tukey decimation-in-time radix-2 algorithm.
   * This requires that the vector is not null, its length is a power of 2, and that its elements are not null.
   */
  static void forwardRadix2(Complex[] vector)
    {
    Preconditions.checkArgument(vector != null);
    Preconditions.checkArgument(MathUtils.isPowerOfTwo((long) vector.length), "Length must be power of 2");
    double[] real = new double[vector.length];
    double[] imag = new double[vector.length];
    for (int i = 0; i < vector.length; i++)
      {
      real[i] = vector[i].getReal();
      imag[i] = vector[i].getImag();
      }
    fftRadix2(real, imag, false);
    for (int i = 0; i < vector.length; i++)
      vector[i] = new Complex(real[i], imag[i]);
    }
  
  
  /**
   * Computes the inverse discrete Fourier transform (IDFT) of the given complex vector, storing the result back into the vector.
   * <p>
   * The vector's length must be a power of 2. Uses the Cooley-Tukey decimation-in-time radix-2 algorithm.
   * This requires that the vector is not null, its length is a power of 2, and that its elements are not null.
   */
  static void inverseRadix2(Complex[] vector)
    {
    Preconditions.checkArgument(vector != null);
    Preconditions.checkArgument(MathUtils.isPowerOfTwo((long) vector.length), "Length must be power of 2");
    double[] real = new double[vector.length];
    double[] imag = new double[vector.length];
    for (int i = 0; i < vector.length; i++)
      {
      real[i] = vector[i].getReal();
      imag[i] = vector[i].getImag();
      }
    fftRadix2(real, imag, true);
    for (int i = 0; i < vector.length; i++)
      vector[i] = new Complex(real[i], imag[i]);
    }
  
  
  private static void fftRadix2(double[] real, double[] imag, boolean inverse)
    {
    // Initialization
    int n = real.length;
    
    // Bit-reversed addressing permutation
    for (int i = 0, j = 0; i < 2 * n; i += 2)
      {
      if (j > i)
        {
        // swap
        double temp = real[j / 2];
        real[j / 2] = real[i / 2];
        real[i / 2] = temp;
        temp = imag[j / 2];
        imag[j / 2] = imag[i / 2];
        imag[i / 2] = temp;
        }
      int k = (2 * n) >> 1;
      
      while (k >= 2 && j > k - 1)
        {
        j -= k;
        k >>= 1;
        }
      j += k;
      }
    
    // Cooley-Tukey decimation-in-time radix-2 FFT
    double coef = inverse ? -2 * Math.PI : 2 * Math.PI;
    for (int size = 2; size <= n; size *= 2)
      {
      double phase = coef / size;
      double cosPhase = Math.cos(phase);
      double sinPhase = Math.sin(phase);
      
      int start = 0;
      while (start < n)
        {
        double cosTable = 1;
        double sinTable = 0;
        for (int j = start; j < start + size / 2; j++)
          {
          // Butterfly
          double r = cosTable * real[j + size / 2] - sinTable * imag[j + size / 2];
          double s = cosTable * imag[j + size / 2] + sinTable * real[j + size / 2];
          real[j + size / 2] = real[j] - r;
          imag[j + size / 2] = imag[j] - s;
          real[j] = real[j] + r;
          imag[j] = imag[j] + s;
          
          // Advance the twiddle factor
          double temp = cosTable * cosPhase - sinTable * sinPhase;
          sinTable = cosTable * sinPhase + sinTable * cosPhase;
          cosTable = temp;
          }
        start += size;
        }
      }
    
    // Scaling
    if (inverse)
      {
      for (int i = 0; i < n; i++)
        {
        real[i] /= n;
        imag[i] /= n;
        }
      }
    }


  /**
   * Computes the discrete Fourier transform (DFT) of the given complex vector, storing the result back into the vector.
   * <p>
   * The vector can have any length. This requires the convolution function, which in turn requires the radix-2 FFT function.
   * Uses Bluestein's chirp z-transform algorithm.
   * This requires that both arrays are not null, their lengths are equal and less than 2^29, and their elements are not null.
   */
  private static void bluestein(double[] real, double[] imag)
    {
    Preconditions.checkArgument(real.length == imag.length, "Mismatched lengths");
    int n = real.length;
    Preconditions.checkArgument(n < (1 << 29), "Array too large");
    // Find a power-of-2 convolution length m such that m >= n*2 + 1
    int m = Integer.highestOneBit(n * 2 + 1) << 1;
    
    // Trigonometric tables
    double[] cosTable = new double[n];
    double[] sinTable = new double[n];
    for (int i = 0; i < n; i++)
      {
      int j = (int)((long)i * i % (n * 2));  // i*i reduced modulo 2n
      cosTable[i] = Math.cos(Math.PI * j / n);
      sinTable[i] = Math.sin(Math.PI * j / n);
      }
    
    // Temporary vectors and preprocessing
    double[] areal = new double[m];
    double[] aimag = new double[m];
    for (int i = 0; i < n; i++)
      {
      areal[i] = real[i] * cosTable[i] + imag[i] * sinTable[i];
      aimag[i] = -real[i] * sinTable[i] + imag[i] * cosTable[i];
      }
    double[] breal = new double[m];
    double[] bimag = new double[m];
    breal[0] = cosTable[0];
    bimag[0] = sinTable[0];
    for (int i = 1; i < n; i++)
      {
      breal[i] = breal[m - i] = cosTable[i];
      bimag[i] = bimag[m - i] = sinTable[i];
      }
    
    // Convolution
    double[] creal = new double[m];
    double[] cimag = new double[m];
    circularConvolve(areal, aimag, breal, bimag, creal, cimag);
    
    // Postprocessing
    for (int i = 0; i < n; i++)
      {
      real[i] = creal[i] * cosTable[i] + cimag[i] * sinTable[i];
      imag[i] = -creal[i] * sinTable[i] + cimag[i] * cosTable[i];
      }
    }


  /**
   * Computes the discrete Fourier transform (DFT) of the given complex vector, storing the result back into the vector.
   * <p>
   * The vector's length must be a power of 2. Uses the Cooley-Tukey decimation-in-time radix-2 algorithm. This requires that both arrays are not null, their lengths are equal, the length is a power of 2, and their elements are not null.
   */
  private static void fftInPlace(double[] real, double[] imag)
    {
    Preconditions.checkArgument(real.length == imag.length, "Mismatched lengths");
    int n = real.length;
    int levels = 31 - Integer.numberOfLeadingZeros(n);  // Equal to floor(log2(n))
    Preconditions.checkArgument(1 << levels == n, "Length is not a power of 2");  // Is power of 2
    
    // Trigonometric tables
    double[] cosTable = new double[n / 2];
    double[] sinTable = new double[n / 2];
    for (int i = 0; i < n / 2; i++)
      {
      cosTable[i] = Math.cos(2 * Math.PI * i / n);
      sinTable[i] = Math.sin(2 * Math.PI * i / n);
      }
    
    // Bit-reversed addressing permutation
    for (int i = 0; i < n; i++)
      {
      int j = Integer.reverse(i) >>> (32 - levels);
      if (j > i)
        {
        double temp = real[i];
        real[i] = real[j];
        real[j] = temp;
        temp = imag[i];
        imag[i] = imag[j];
        imag[j] = temp;
        }
      }
    
    // Cooley-Tukey decimation-in-time radix-2 FFT
    for (int size = 2; size <= n; size *= 2)
      {
      int halfsize = size / 2;
      int tablestep = n / size;
      for (int i = 0; i < n; i += size)
        {
        for (int j = i, k = 0; j < i + halfsize; j++, k += tablestep)
          {
          double tpre =  real[j + halfsize] * cosTable[k] + imag[j + halfsize] * sinTable[k];
          double tpim = -real[j + halfsize] * sinTable[k] + imag[j + halfsize] * cosTable[k];
          real[j + halfsize] = real[j] - tpre;
          imag[j + halfsize] = imag[j] - tpim;
          real[j] += tpre;
          imag[j] += tpim;
          }
        }
      if (size == n)  // Prevent overflow in 'size *= 2'
        break;
      }
    }


  /**
   * Computes the circular convolution of the given complex vectors, given as
   * real and imaginary parts. Each vector's length must be the same.
   * <p>
   * Requires that all six arrays are not null and have the same length
   * (a power of 2).
   */
  private static void circularConvolve(double[] xreal, double[] ximag, double[] yreal, double[] yimag, double[] outreal, double[] outimag)
    {
    Preconditions.checkArgument(xreal.length == ximag.length &&
                                         xreal.length == yreal.length &&
                                         yreal.length == yimag.length &&
                                         xreal.length == outreal.length &&
                                         outreal.length == outimag.length,
                                         "Mismatched lengths");
    int n = xreal.length;
    xreal = xreal.clone();
    ximag = ximag.clone();
    yreal = yreal.clone();
    yimag = yimag.clone();
    
    // Forward Transforms
    fftInPlace(xreal, ximag);
    fftInPlace(yreal, yimag);

    // Complex Pointwise Multiplication
    for (int i = 0; i < n; i++)
      {
      double temp = xreal[i] * yreal[i] - ximag[i] * yimag[i];
      ximag[i] = ximag[i] * yreal[i] + xreal[i] * yimag[i];
      xreal[i] = temp;
      }
    
    // Inverse Transform
    fftInPlace(ximag, xreal);
    
    // Scaling
    for (int i = 0; i < n; i++)
      {
      outreal[i] = xreal[i] / n;
      outimag[i] = ximag[i] / n;
      }
    }
  
  }
