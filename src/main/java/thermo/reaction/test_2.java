/*
 * Loads the thermodynamic database, prints a table of CO properties at several temperatures, then
 * solves equilibrium combustion of liquid O2 with liquid H2 and prints supersonic nozzle
 * performance. The propellant's mixture and enthalpy feed an Equilibrium reaction at fixed
 * pressure, which the performance Equilibrium then wraps and solves.
 */
package thermo.reaction;

import java.io.FileNotFoundException;

import thermo.input.Database;
import thermo.input.Propellant;
import thermo.input.Specie;

/**
 * Prints CO thermodynamic properties and O2/H2 rocket performance
 */
public class test_2
{
	public static void main(String[] args) throws Exception
	{
        // The second database location is tried only when the first load throws
        // FileNotFoundException; any other exception leaves main.
        try
        {
            Database.getInstance().load( "/home/user/Development/thermo.inp");
        }
        catch (FileNotFoundException fnf_ex)
        {
            Database.getInstance().load("D:/Download/docs/lpre/soft/thermo.inp");

        }
        
        {
          double[] t= new double[] {298.15, 500.0,   1000.0,   1500.0,   2000.0,   2500.0,   3000.0,   3500.0,   4000.0};

          Specie specie = Database.getInstance().get("CO");

          System.out.printf(" %7s\t %7s\t %8s\t %8s\t %8s\n ", "T", "Cp", "S", "dH", "dG");
          for (double T : t)
          {
              double Cp = specie.Cp0(T);
              double S = specie.S0(T);
              // dH uses H0 at t[0] (298.15) as the reference, so the first row prints 0.
              double H = (specie.H0(t[0]) - specie.H0(T));
              double G = (specie.G0(T) - specie.H0(t[0]))/T;

              System.out.printf("%7.2f\t %7.3f\t %8.3f\t %8.3f\t %8.3f\n ", T, Cp, S, H, -G);
          }
        }

        Propellant prop = new Propellant(5.55157);
        prop.addComponent(Propellant.Type.OXIDIZER, "O2(L)");
        prop.addComponent(Propellant.Type.FUEL, "H2(L)");

        Equilibrium reaction = new Equilibrium(prop.getMixture());
        reaction.setH(prop.H());
        reaction.setP(5331720);

        reaction.setDebug(false);

        System.out.println("***********************************");

        System.out.println("Rocket performance\n");
        thermo.performance.Equilibrium performance = new thermo.performance.Equilibrium(reaction);
        performance.setFcr(1.58);
        performance.setDebug(false);
        performance.solve(true);

        thermo.performance.Equilibrium.NozzleSectionConditions nc = performance.superSonic(50, thermo.performance.Equilibrium.CONDITION_TYPE.FR);

        System.out.println("Is="+nc.Is()+" Is_v="+nc.Is_v()+" Kp="+nc.Kp());
	}


}
