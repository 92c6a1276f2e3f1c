package thermo.input;

import java.util.ArrayList;

/**
 * Class for gas and condensed species
 */
public class Specie implements Comparable<Object> {
	
	/**
	 * Copies specie (formula and intervals are shared)
	 * @param s specie 
	 */
	public Specie(Specie s) {
		// The formula list is shared, not copied, so adding elements through either instance
		// changes both.
		this.name	= s.name;
		this.descr	= s.descr;
		this.ref	= s.ref;
		this.elements = s.elements;
		
		this.condensed	= s.getCondensed();
		this.reactantOnly	= s.reactantOnly;
		
		this.M	= s.M();
		this.dHf298_15	= s.dHf298_15;
		this.dH298_15_0	= s.dH298_15_0;
		this.z	= s.z;
		this.singleLine	= s.singleLine;
		
		// The interval list is shared too; intervals read into one instance appear in the other.
		this.intervals = s.intervals;
	}
	
	/**
	 * Name
	 */
	String name;
	
	/**
	 * Specie description
	 */
	String descr;
	
	/**
	 * Thermodynamic reference
	 */
	String ref;
	
	/**
	 * Chemical formula
	 */
	ArrayList<ChemicalElement> elements = new ArrayList<ChemicalElement>(3);
	
	/**
	 * Condensation flag
	 */
	int condensed;
	
	/**
	 * Reactant only
	 */
	boolean reactantOnly = false;
	
	/**
	 * M.W. [kg/kmol]
	 */
	double M;

	/**
	 * dH<sub>f</sub>(298.15K)
	 */
	double dHf298_15;
	
	/**
	 * dH(298.15K) - H(0K)
	 */
	double dH298_15_0;
	
	/**
	 * Number of intervals
	 */
	int z = -1;
	
	/**
	 * Single-line thermodynamic data
	 */
	boolean singleLine = false;
	
	/**
	 * Temperature intervals
	 */
	ArrayList<Interval> intervals  = null;

	/**
	 * Constructor
	 */
	protected Specie() {}
	
	/**
	 * Parses header line 1
	 */
	protected Specie(String line, boolean reactantOnly) {
		// The line must contain a space. Otherwise indexOf returns -1 and substring throws.
		this.name	= line.substring(0, line.indexOf(' ')).trim();
		this.descr	= line.substring(line.indexOf(' ')+1).trim();
		
		// These suffixes change name, which equals and compareTo use, so variants sharing the
		// leading token stay distinct.
		if (descr.toLowerCase().indexOf("excited")>=0) this.name+=" excited"; 
		// Appends descr with the first "structure"/"STRUCTURE" and everything after it replaced by
		// a space and the following word.
		if (descr.toLowerCase().indexOf("structure")>=0) this.name+=descr.replaceFirst("(structure|STRUCTURE)\\s?([^\\s]+).*", " $2"); 
		if (descr.toLowerCase().indexOf("singlet")>=0) this.name+=" singlet"; 
		if (descr.toLowerCase().indexOf("triplet")>=0) this.name+=" triplet"; 
		
		this.reactantOnly	= reactantOnly;
	}
	
	
	/**
	 * Parses header line 2 
	 * @param line
	 */
	protected final void parseHeader2(String line) {
		// Fixed-column header: count in 0-2 (0 means single-line data), ref 3-9, formula 10-50,
		// condensation flag 50-52, M 52-65, dHf from 65.
		this.intervals = new ArrayList<Interval>(3);
		
		this.z	= Integer.parseInt(line.substring(0, 2).trim());
		this.singleLine	= 0==this.z;
		
		this.ref	= line.substring(3, 9).trim();
		parseFormula(line.substring(10, 50).trim());
		
		// condensation
		this.condensed	= Integer.parseInt(line.substring(50, 52).trim());
		this.M	= Double.parseDouble(line.substring(52, 65).trim());
		
		this.dHf298_15	= Double.parseDouble(line.substring(65).trim());

	}
	
	/**
	 * Initializes and sets next line to temperature interval
	 * @param line Temperature interval
	 * @throws Exception
	 */
	protected final void setIntervalLine(String line) throws Exception {
		// Each interval spans three lines. A new one starts when none exists or the last is full.
		// The value in column 65 of its first line goes to dH298_15_0, so the last interval's
		// value is kept.
		if(0==intervals.size() || 3==intervals.get(intervals.size()-1).getLines()) {
			this.intervals.add(new Interval());
			this.dH298_15_0	= Double.parseDouble(line.substring(65));
		}
		
		// z counts intervals still expected. It drops by one as each interval's third line
		// arrives.
		if(3==this.intervals.get(intervals.size()-1).setLine(line))
			z--;
		
		this.singleLine = false;
	}
	
	/**
	 * Parses chemical formula
	 * @param formula
	 */
	protected final void parseFormula(String formula) {
		// Five 8-character slots: a 2-character symbol and a 6-character count. Invalid slots and
		// slots with a zero count are dropped.
		for(int n=0;n<5;n++) {
			int pos = n*8;
			ChemicalElement e = new ChemicalElement(
					formula.substring(pos, pos+2).toUpperCase().trim(), 
					Double.parseDouble(formula.substring(pos+2, pos+8).trim()));
			
			if(e.isValid() && 0 != e.getNumber())
				elements.add(e);
		}
	}

	/**
	 * Returns chemical formula
	 * @return Chemical formula
	 */
	public ChemicalElement[] getFormula() {
		return elements.toArray(new ChemicalElement[0]);
	}
	
	/**
	 * Returns name 
	 * @return Name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Returns description
	 * @return Description
	 */
	public final String getDescr() {
		return descr;
	}

	/**
	 * Checks temperature interval
	 * @param T Temperature
	 * @return Temperature
	 * @throws ThermoException
	 */
	public final double getT(double T) throws ThermoException {
		// Bounds are inclusive. At a shared boundary the first interval in list order wins, here
		// and in the property methods below.
		for(Interval i : intervals)
			if(i.T1<=T && i.T2>=T)
				return T;
		// A lone interval with T2 of 0 is treated as a fixed-temperature entry. A T within 1 K of
		// T1 snaps to T1: T1=298.15 and T=298.5 return 298.15.
		if(intervals.size()==1 && 0.0 == intervals.get(0).T2 && Math.abs(intervals.get(0).T1-T) < 1.0)
			return intervals.get(0).T1; 
		throw new ThermoException("Unsupported T="+T+" for "+name);
	}

	/**
	 * Returns minimal T
	 * @return Minimal T
	 */
	public final double getMinimalT() {
		// Requires parseHeader2 and at least one interval. Otherwise intervals is null or empty
		// and this throws.
		return intervals.get(0).T1;
	}
	
	/**
	 * Returns maximal T
	 * @return Maximal T
	 */
	public final double getMaximalT() {
		return intervals.get(intervals.size()-1).T2;
	}

	/**
	 * M() [kg/kmol]
	 * @return M (kg/kmol)
	 */
	public double M() {
		return this.M;
	}
	
	/**
	 * R [kJ/kg/K]
	 * @return specific gas constant (kJ/kg/K)
	 */
	public double Rm() {
		// Example: M=28.0134 gives 8.314472/28.0134 ≈ 0.2968.
		return Constants.R/M();
	}
	
	/**
	 * R [J/kg/K]
	 * @return specific gas constant (J/kg/K) 
	 */
	public double R() {
		return 8314.472/M();
	}
	
	/**
	 * C<sub>p</sub><sup>0</sup>(T)
	 * @param T
	 * @return Cp0
	 * @throws ThermoException
	 */
	public double Cp0(double T) throws ThermoException {
		for(Interval i : intervals)
			if(i.T1<=T && i.T2>=T)
				return i.Cp0(T);
		throw new ThermoException("Cp0: Unsupported T="+T+" for "+name, T);
	}
	
	/**
	 * C<sub>p</sub><sup>0</sup>~(T)
	 * @param T
	 * @return Cp0~
	 * @throws ThermoException
	 */
	public double Cp0_tilde(double T) throws ThermoException {
		for(Interval i : intervals)
			if(i.T1<=T && i.T2>=T)
				return i.Cp0_tilde(T);
		throw new ThermoException("Cp0: Unsupported T="+T+" for "+name, T);
	}
	
	/**
	 * H<sup>0</sup>(T)
	 * @param T
	 * @return H0
	 * @throws ThermoException
	 */
	public double H0(double T) throws ThermoException {
		// Needs exact equality with T1, unlike the 1 K tolerance in getT, so pass T through getT
		// first.
		if(
			1 == condensed && 
			1 == intervals.size() && 
			T == intervals.get(0).T1 && 
			0 == intervals.get(0).T2
		) return dHf298_15;

		for(Interval i : intervals)
			if(i.T1<=T && i.T2>=T)
				return i.H0(T);
		throw new ThermoException("H0: Unsupported T="+T+" for "+name, T);
	}
	
	/**
	 * H<sup>0</sup>~(T)
	 * @param T
	 * @return H0~
	 * @throws ThermoException
	 */
	public double H0_tilde(double T) throws ThermoException {
		if(
			1 == condensed && 
			1 == intervals.size() && 
			T == intervals.get(0).T1 && 
			0 == intervals.get(0).T2
		) return dHf298_15/(Constants.R*T);

		for(Interval i : intervals)
			if(i.T1<=T && i.T2>=T)
				return i.H0_tilde(T);

		throw new ThermoException("H0: Unsupported T="+T+" for "+name, T);
	}
	
	/**
	 * S<sup>0</sup>(T)
	 * @param T
	 * @return S0
	 * @throws ThermoException
	 */
	public double S0(double T) throws ThermoException {
		for(Interval i : intervals)
			if(i.T1<=T && i.T2>=T)
				return i.S0(T);
		throw new ThermoException("S0: Unsupported T="+T+" for "+name, T);
	}

	/**
	 * S<sup>0</sup>~(T)
	 * @param T
	 * @return S0~
	 * @throws ThermoException
	 */
	public double S0_tilde(double T) throws ThermoException {
		for(Interval i : intervals)
			if(i.T1<=T && i.T2>=T)
				return i.S0_tilde(T);
		throw new ThermoException("S0: Unsupported T="+T+" for "+name, T);
	}

	/**
	 * S(T, P, P<sub>att</sub>)
	 * @param T
	 * @param P
	 * @param Patt
	 * @return S
	 * @throws ThermoException
	 */
	public double S(double T, double P, double Patt) throws ThermoException {
		for(Interval i : intervals)
			if(i.T1<=T && i.T2>=T)
				if(0 == condensed)
					return i.S0(T)-Constants.R*(Math.log(P/Constants.bar)+Math.log(Patt));
				else
					return i.S0(T);
		throw new ThermoException("S: Unsupported T="+T+" for "+name);
	}

	/**
	 * S~(T, P, P<sub>att</sub>)
	 * @param T
	 * @param P
	 * @param Patt
	 * @return S~
	 * @throws ThermoException
	 */
	public double S_tilde(double T, double P, double Patt) throws ThermoException {
		for(Interval i : intervals)
			if(i.T1<=T && i.T2>=T)
				if(0 == condensed)
					return i.S0_tilde(T)-Math.log(P/Constants.bar)-Math.log(Patt);
				else
					return i.S0_tilde(T);
		throw new ThermoException("S: Unsupported T="+T+" for "+name,T);
	}
	
	/**
	 * G<sup>0</sup>(T)
	 * @param T
	 * @return G<sup>0</sup>(T)
	 * @throws ThermoException
	 */
	public double G0(double T) throws ThermoException {
		for(Interval i : intervals)
			if(i.T1<=T && i.T2>=T)
				return i.G0(T);
		throw new ThermoException("G0: Unsupported T="+T+" for "+name,T);
	}
	
	/**
	 * G-tilde<sup>0</sup>(T)
	 * @param T
	 * @return G-tilde<sup>0</sup>(T)
	 * @throws ThermoException
	 */
	public double G0_tilde(double T) throws ThermoException {
		for(Interval i : intervals)
			if(i.T1<=T && i.T2>=T)
				return i.G0_tilde(T);
		throw new ThermoException("G0: Unsupported T="+T+" for "+name,T);
	}

	/**
	 * Valence of a specie
	 * @return Valence of a specie
	 */
	public double getValence() {
		double valence = 0;
		for(ChemicalElement e : elements) 
			valence += e.getValence(); 
		return valence;
	}
	
	/**
	 * @return the condensed
	 */
	public final boolean isCondensed() {
		return (0 != this.condensed);
	}
	
	/**
	 * @return the condensed
	 */
	public final int getCondensed() {
		return condensed;
	}

	/**
	 * @return reactantOnly
	 */
	public final boolean isReactantOnly() {
		return reactantOnly;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public final int compareTo(Object o)
	{
		if (!(o instanceof Specie))
			throw new ClassCastException("Could not compare Specie with "+o.getClass().getCanonicalName());

		Specie s = (Specie) o;
		
		// Species with a lower condensed flag sort first, so gases (0) come before condensed
		// species. Ties are broken by name.
		if (s.condensed != this.condensed)
			return this.condensed - s.condensed;
			
		return (this.name == s.name) ? 0 : this.name.compareTo(s.name);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object obj) {
		// Compares against a bare formula by element name and count, in list order.
		if (obj instanceof ChemicalElement[]) {
			ChemicalElement[] thatFormula = (ChemicalElement[])obj;
			ChemicalElement[] thisFormula = getFormula();
			
			if (thatFormula.length != thisFormula.length)
				return false;
			
			for (int i=0; i<thatFormula.length; i++)
				if (!thatFormula[i].getName().equals(thisFormula[i].getName()) || thatFormula[i].getNumber()!=thisFormula[i].getNumber())
					return false;
			
			return true;
		} else if (obj instanceof Specie) {
			Specie s = (Specie) obj;
			// Two species are equal when their names match. The other fields are ignored.
			if (s.name != this.name && !s.name.equals(name))
				return false;
			
			return true;
		} else if (obj instanceof Mixture._Specie) {
			Mixture._Specie s = (Mixture._Specie) obj;
			return equals(s.s); 
		}
		
		return super.equals(obj);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("{name=").append(this.name).append("; ")
		.append(" descr=").append(this.descr).append("; ")
		.append("ref=").append(this.ref).append("; ")
		.append("\n formula=").append(this.elements.toString()).append("; ")
		.append("valence=").append(this.getValence()).append("; ")
		.append("\n condensed=").append(this.condensed).append("; ")
		
		.append("M=").append(this.M).append("; ")
		
		.append("; ").append("dHf298_15=").append(this.dHf298_15).append("; ")
		.append("\n intervals=[ ");
		// Throws before parseHeader2 has run, since intervals is still null then.
		for(final Interval i : intervals)
			sb.append("\n\t").append(i.toString());
		sb.append("\n ]\n}");		
		return sb.toString();
	}
}
