/**
 * Holds unit conversion factors as package-visible constants named source2target, so a value in
 * the source unit times the factor gives the target unit; main only prints fixed numbers.
 */
public class Conversion
{
  static final double lbf2kN = 0.004448221;
  static final double klbf2kN = 4.448221;
  static final double kg2N = 9.80665;
  static final double kg2kN = 0.00980665;
  static final double ton2kN = 9.80665;
  /**
   * Reciprocal of ton2kN, that is 1 / 9.80665.
   */
  static final double kN2ton = 0.10197162129779283;
  static final double in2m = 0.0254; 
  static final double m2in = 39.3701;
  static final double lbm2kg = 0.4536;
  static final double bar2MPa = 0.1;
  static final double atm2MPa = 0.101325;
  static final double psia2MPa = 0.006894757;
	
  public static void main(String[] args)
  {
    System.out.println(1859.3563780000002);
    System.out.println(20.642902458);
    System.out.println(3526.7400000000002);

    System.out.println(4.1402);
    System.out.println(2.2098);
  }	

}
