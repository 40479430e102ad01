package bratenia.utils.math;

/**
 * Immutable complex numbers, RE and IM.
 * Double precision used throughout.
 */
public final class Complex
  {
  //****************************************************************************
  //**** Private Data
  //****************************************************************************
  /** The real component of this complex number. */
  private final double real;

  /** The imaginary component of this complex number. */
  private final double imag;
  
  //****************************************************************************
  //**** Public Data
  //****************************************************************************
  /** The complex number zero (0,0). */
  public static final Complex ZERO = new Complex(0D, 0D);
  
  //****************************************************************************
  //**** Public Methods
  //****************************************************************************
  /**
   * Create a complex combination of the given real and imaginary portions.
   *
   * @param real Real.
   * @param imag Imaginary.
   * @throws IllegalArgumentException if either part is infinite or NaN.
   */
  public Complex (double real, double imag)
    {

    if (Double.isInfinite(real) || Double.isInfinite(imag) ||
        Double.isNaN(real) || Double.isNaN(imag))
      throw new IllegalArgumentException();
    
    this.real = real;
    this.imag = imag;

    }// constructor(re, im)


  /**
   * Return the real component of this complex number.
   *
   * @return Real part.
   */
  public double getReal() {return real;}


  /**
   * Return the imaginary component of this complex number.
   *
   * @return Imaginary part.
   */
  public double getImag() {return imag;}


  /**
   * Get magnitude (absolute value).
   * 
   * @return Magnitude.
   */
  public double magnitude()
    {// magnitude()
    return Math.sqrt(real*real + imag*imag);
    }// magnitude()


  /**
   * Get the phase angle in radians.
   * Phase is phi in complex polar representation:
   * mag * (cos(phi) + j*sin(phi))
   * 
   * @return the phase of this complex number.
   */
  public double phase()
    {// phase()
    return (Math.atan2(imag, real));
    }// phase()


  /**
   * Multiply this complex with another, and return the result.
   * This is scaling and rotation in the complex plane.
   *
   * @param     q Another complex number.
   * @return    The product of this complex and another.
   */
  public Complex multiply (Complex q)
    {// multiply()
    return new Complex(real * q.real - imag * q.imag,
                       real * q.imag + imag * q.real);
    }// multiply()


  /**
   * Multiply this complex by a real scalar value.
   * This is scaling in the complex plane.
   * 
   * @param d The scalar by which to multiply the complex number.
   *
   * @return Scaled complex number.
   */
  public Complex scale(double d)
    {
    return new Complex(real * d, imag * d);
    }// scale()


  /**
   * Divide this complex by another, and return the result.
   * The divisor may not be zero.
   *
   * @param q Another complex number.
   * @return     The quotient of this complex and another.
   */
  public Complex divide (Complex q)
    {// divide()
    if (q.equals(Complex.ZERO))
      throw new IllegalArgumentException("Bad divisor");
    double iNumerator   = real * q.real + imag * q.imag;
    double imagNumerator = imag * q.real - real * q.imag;
    double denominator = q.real * q.real + q.imag * q.imag;
    return new Complex(iNumerator / denominator,
                       imagNumerator / denominator);
    }// divide()


  /** 
   * Two complex numbers are equal if their real and imaginary values
   * are exactly equal.
   * 
   * @param o Object to compare for equality.
   * @return True if equal, false otherwise.
   */
  @Override
  public boolean equals(Object o)
    {
    boolean result = false;
    if(o instanceof Complex)
      {
      Complex c = (Complex)o;
      result = (this.real == c.real) &&
               (this.imag == c.imag);
      }
    return result;
    }// equals()


  /** Hash code for this number (based on real and imaginary parts).
   * 
   * @return A hash code for this complex number.
   */
  @Override
  public int hashCode()
    {
    return (int)(real*100000D) + (int)(imag*100D);
    }// hashCode()
  
  
  /**
   * Return a textual description of this complex number.
   *
   * @return A textual description of this complex number.
   */
  @Override
  public String toString() {return "[" + real + "r + " + imag + "j]";}
  

  }// Complex
