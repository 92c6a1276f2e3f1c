package gui;

import java.util.Vector;

import thermo.input.Constants;
import thermo.input.Database;
import thermo.input.Mixture;
import thermo.input.ThermoException;

/**
 * Non-visual data class for {@link ThermodynamicInputData}. This class keeps all
 * inputs for ttt
 *
 */
public class InputData {

    /**
     * Chamber pressure. See {@link #pk_u} for units.
     *
     * @see #getPk()
     * @see #setPk(double, P_UNITS)
     */
    private double pk;
    /**
     * Mass flow rate [kg/(m^2*s)] (propellant mass flux)).
     *
     * @see #getMfr()
     * @see #setMfr(double, gui.InputData.MFR_UNITS)
     */
    private double mfr;
    /**
     * Fcr value, assigned instead of {@link #mfr} (see {@link #assignFcr}).
     *
     * @see #getFcr()
     * @see #setFcr(double)
     */
    private double Fcr;
    /**
     * Ambient pressure. See {@link #pa_u} for units
     *
     * @see #getPa()
     * @see #setPa(double, P_UNITS)
     */
    private double pa;
    /**
     * Far value, assigned instead of {@link #pa} (see {@link #assignFar}).
     *
     * @see #getFar()
     * @see #setFar(double)
     */
    private double Far;
    /**
     * Components ratio (Km or alpha). See {@link #km_u} for units.
     *
     * @see #getKm()
     * @see #setKm(double, gui.InputData.COMPONENTS_RATIO_UNITS)
     */
    private double km;
    /**
     * Minimal components ratio for km/alpha optimization.
     *
     * @see #getKm_L()
     * @see #setKm_Opt(double, double, gui.InputData.COMPONENTS_RATIO_UNITS)
     */
    private double km_l;
    /**
     * Maximum components ratio for km/alpha optimization.
     *
     * @see #getKm_R()
     * @see #setKm_Opt(double, double, gui.InputData.COMPONENTS_RATIO_UNITS)
     */
    private double km_r;
    /**
     * Specific enthalpy of first component. See {@link #H1_u} for units.
     *
     * @see #getH1()
     * @see #setH1(double, gui.InputData.H_UNITS)
     */
    private double H1;
    /**
     * Specific enthalpy of second component. See {@link #H2_u} for units.
     *
     * @see #getH2()
     * @see #setH2(double, gui.InputData.H_UNITS)
     */
    private double H2;
    /**
     * Final pressure. See {@link #pf_u} for units.
     *
     * @see #getPf()
     * @see #setPf(double, P_UNITS)
     */
    private double pf;
    /**
     * Expansion pressure ratio.
     *
     * @see #getFrf()
     * @see #setFrf(double)
     */
    private double Frf;
    /**
     * Chamber pressure units.
     *
     * @see #getPk_u()
     * @see #setPk(double, P_UNITS)
     */
    private P_UNITS pk_u = P_UNITS.MPa;
    /**
     * Ambient pressure units.
     *
     * @see #getPa_u()
     * @see #setPa(double, P_UNITS)
     */
    private P_UNITS pa_u = P_UNITS.MPa;
    /**
     * Final pressure units.
     *
     * @see #getPf_u()
     * @see #setPf(double, P_UNITS)
     */
    private P_UNITS pf_u = P_UNITS.MPa;
    /**
     * Mass flow rate units.
     *
     * @see #getMfr_u()
     * @see #setMfr(double, gui.InputData.MFR_UNITS)
     */
    private MFR_UNITS mfr_u = MFR_UNITS.KG_PER_S_M2;
    /**
     * Components ratio units: km or alpha.
     *
     * @see #getKm_u()
     */
    private COMPONENTS_RATIO_UNITS km_u = COMPONENTS_RATIO_UNITS.km;
    /**
     * Units of component 1 specific enthalpy.
     *
     * @see #getH1_u()
     * @see #setH1(double, gui.InputData.H_UNITS)
     */
    private H_UNITS H1_u = H_UNITS.KJ_PER_KG;
    /**
     * Units of component 2 specific enthalpy.
     *
     * @see #getH2_u()
     * @see #setH2(double, gui.InputData.H_UNITS)
     */
    private H_UNITS H2_u = H_UNITS.KJ_PER_KG;
    private boolean assignKm;
    private boolean assignAlpha;
    private boolean assignMF;
    private boolean assignInputConditions;
    private boolean assignMFR;
    private boolean assignFcr;
    private boolean assignPa;
    private boolean assignFar;
    private boolean assignPropT;
    private boolean assignH;
    private boolean frozen;
    private boolean frozenFr;
    private boolean frozenP;
    private boolean calculateNozzleFlow;
    private Vector<Component> c1;
    private Vector<Component> c2;

    /**
     * Default {@link gui.InputData} constructor.
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public InputData() {
        c1 = new Vector<Component>();
        c2 = new Vector<Component>();
        // reset() clears c1 and c2, so both lists must be created before this call or it throws
        // NullPointerException.
        reset();
    }

    /**
     * Copy constructor. Creates a copy of the object specified. The
     * {@link #c1} and {@link #c2} lists will contain the same
     * <code>Component</code> objects as d lists but there will be <u>two
     * different lists</u>. The differences between lists will be seen if one
     * of them will be modified e.g. using <code>clear</code> method.
     *
     * @param d <code>gui.InputData</code> object to copy from
     * @see #c1
     * @see #c2
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public InputData(InputData d) {
        c1 = new Vector<Component>();
        c2 = new Vector<Component>();
        // reset() sets the defaults first; every field assigned below then overwrites its default.
        // The new lists share the Component objects of d but not the list instances.
        reset();
        pk = d.pk;
        pa = d.pa;
        mfr = d.mfr;
        Fcr = d.Fcr;
        Far = d.Far;
        pf = d.pf;
        Frf = d.Frf;
        km = d.km;
        km_l = d.km_l;
        km_r = d.km_r;
        H1 = d.H1;
        H2 = d.H2;
        pk_u = d.pk_u;
        pa_u = d.pa_u;
        pf_u = d.pf_u;
        mfr_u = d.mfr_u;
        km_u = d.km_u;
        H1_u = d.H1_u;
        H2_u = d.H2_u;
        assignFcr = d.assignFcr;
        assignFar = d.assignFar;
        assignPa = d.assignPa;
        frozenP = d.frozenP;
        assignKm = d.assignKm;
        assignMF = d.assignMF;
        assignAlpha = d.assignAlpha;
        assignInputConditions = d.assignInputConditions;
        assignMFR = d.assignMFR;
        frozen = d.frozen;
        frozenFr = d.frozenFr;
        assignPropT = d.assignPropT;
        assignH = d.assignH;
        calculateNozzleFlow = d.calculateNozzleFlow;
        // Only the references are copied. Because Component has no setters, sharing its objects
        // between the two lists is visible only through list changes.
        c1.addAll(d.c1);
        c2.addAll(d.c2);
    }

    /**
     * Clears values, switches and component lists.
     */
    public void reset() {
        // The unit fields are not touched here. A new object starts with the units that the
        // combos of the input tab start with.
        H2 = H1 = km = Frf = pf = Far = Fcr = mfr = pa = pk = 0;
        // Default switches: km is assigned, pressure is given as pa, Fcr is given instead of mfr,
        // and frozenP is on.
        assignKm = frozenP = assignPa = assignFcr = true;
        assignH = assignPropT = frozenFr = frozen = assignMFR = assignInputConditions = assignAlpha = calculateNozzleFlow = assignFar = assignMF = false;
        c1.clear();
        c2.clear();
    }

    /**
     * Add oxidizer to the list of oxidizers.
     *
     * @param name name of the oxidizer. It must be unique, registered in
     * database and every new oxidizer must be given.
     * @param mf mass fraction
     */
    public void addOxidizer(String name, double mf) {
        // -1.0 marks a component with no user temperature. This is the same value the two-argument
        // Component constructor uses.
        c1.add(new Component(name, mf, -1.0));
    }

    /**
     * Add oxidizer to a list of oxidizers with user specified reference
     * temperature.
     *
     * @param name name of the oxidizer. The name must be unique, registered in
     * database and every new oxidizer must be given.
     * @param mf mass fraction
     * @param T0 reference temperature, see
     * {@link gui.InputData.Component#T}
     */
    public void addOxidizer(String name, double mf, double T0) {
        c1.add(new Component(name, mf, T0));
    }

    /**
     *
     * @param name
     * @param mf
     */
    public void addFuel(String name, double mf) {
        c2.add(new Component(name, mf, -1.0));
    }

    /**
     *
     * @param name
     * @param mf
     * @param T0
     */
    public void addFuel(String name, double mf, double T0) {
        c2.add(new Component(name, mf, T0));
    }

    /**
     * Same as {@link #addOxidizer(java.lang.String, double)}.
     *
     * @param name
     * @param mf
     */
    public void addComponent(String name, double mf) {
        // Components added this way always go to the oxidizer list c1, never to c2.
        c1.add(new Component(name, mf, -1.0));
    }

    /**
     * Same as {@link #addOxidizer(java.lang.String, double, double)}.
     *
     * @param name
     * @param mf
     * @param T0
     */
    public void addComponent(String name, double mf, double T0) {
        c1.add(new Component(name, mf, T0));
    }

    /**
     * Get converted value of chamber pressure in [Pa].
     *
     * @return burning chamber pressure
     * @see #pk
     * @see #getPk(boolean)
     * @see #getPk_u()
     */
    public double getPk() {
        // Converts to pascals using the unit's pascals-per-unit factor, for example 2 MPa gives 2
        // * 1e6 = 2e6 Pa.
        return pk * pk_u.getConversionFactor();
    }
    
    public double getPk(boolean convert) {
        // With convert false this returns the stored number in pk_u units.
        return (convert) ? (pk * pk_u.getConversionFactor()): pk;
    }

    /**
     * Get chamber pressure in units different than {@link #pk_u}.
     *
     * @param convertTo P units to convert to.
     * @return value of chamber pressure converted to units defined by
     * convertTo.
     */
    public double getPk(P_UNITS convertTo) {
        // When the units already match, the raw value is returned so no rounding from the round
        // trip through pascals is added.
        if (convertTo == pk_u) {
            return pk;
        } else {
            // The conversion goes through pascals. For example, 1 atm to bar is 101325 / 100000 =
            // 1.01325.
            return this.getPk() / convertTo.conversionFactor;
        }
    }

    public void setPk(double pk, P_UNITS pk_u) {
        this.pk = pk;
        this.pk_u = pk_u;
    }

    public void setPk(double pk, int pk_u) {
        this.pk = pk;
        // The int is an index into P_UNITS.values(), so the enum declaration order is part of this
        // contract. An index outside 0-4 throws ArrayIndexOutOfBoundsException.
        this.pk_u = P_UNITS.values()[pk_u];
    }

    public void setPk(double pk, String pk_u) {
        this.pk = pk;
        // valueOf needs the exact constant name, such as "MPa" or "psia". An unknown name throws
        // IllegalArgumentException.
        this.pk_u = P_UNITS.valueOf(pk_u);
    }

    public P_UNITS getPk_u() {
        return pk_u;
    }

    /**
     * Returned as stored with no conversion; MFR_UNITS has a single constant.
     */
    public double getMfr() {
        return mfr;
    }

    public void setMfr(double mfr, MFR_UNITS mfr_u) {
        this.mfr = mfr;
        this.mfr_u = mfr_u;
    }

    public void setMfr(double mfr, int mfr_u) {
        this.mfr = mfr;
        this.mfr_u = MFR_UNITS.values()[mfr_u];
    }

    public void setMfr(double mfr, String mfr_u) {
        this.mfr = mfr;
        this.mfr_u = MFR_UNITS.valueOf(mfr_u);
    }

    public MFR_UNITS getMfr_u() {
        return mfr_u;
    }

    public double getFcr() {
        return Fcr;
    }

    public void setFcr(double Fcr) {
        this.Fcr = Fcr;
    }

    public double getPa() {
        return pa * pa_u.getConversionFactor();
    }
    
    public double getPa(boolean convert) {
        return (convert) ? (this.pa * pa_u.getConversionFactor()) : this.pa;
    }

    /**
     * Get ambient pressure in units defined by the specified convertTo
     *
     * @param convertTo specified pressure units
     * @return ambient pressure in units defined by convertTo
     */
    public double getPa(P_UNITS convertTo) {
        if (convertTo == pa_u) {
            return this.pa;
        } else {
            return this.getPa() / convertTo.conversionFactor;
        }
    }

    public void setPa(double pa, P_UNITS pa_u) {
        this.pa = pa;
        this.pa_u = pa_u;
    }

    public void setPa(double pa, int pa_u) {
        this.pa = pa;
        this.pa_u = P_UNITS.values()[pa_u];
    }

    public void setPa(double pa, String pa_u) {
        this.pa = pa;
        this.pa_u = P_UNITS.valueOf(pa_u);
    }

    public P_UNITS getPa_u() {
        return this.pa_u;
    }

    public double getFar() {
        return this.Far;
    }

    public void setFar(double Far) {
        this.Far = Far;
    }

    public double getKm() {
        return this.km;
    }

    public void setKm(double km, COMPONENTS_RATIO_UNITS km_u) {
        this.km = km;
        this.km_u = km_u;
        this.assignAlpha = COMPONENTS_RATIO_UNITS.alpha == km_u;
    }

    public void setKm(double km, int km_u) {
        setKm(km, COMPONENTS_RATIO_UNITS.values()[km_u]);
    }

    public void setKm(double km, String km_u) {
        setKm(km, COMPONENTS_RATIO_UNITS.valueOf(km_u));
    }

    public COMPONENTS_RATIO_UNITS getKm_u() {
        return this.km_u;
    }

    public double getKm_L() {
        return this.km_l;
    }

    public double getKm_R() {
        return this.km_r;
    }

    /**
     * km is zeroed, so while optimizing between km_l and km_r a single fixed ratio is not kept.
     */
    public void setKm_Opt(double km_l, double km_r, COMPONENTS_RATIO_UNITS km_u) {
        this.km = 0;
        this.km_l = km_l;
        this.km_r = km_r;
        this.km_u = km_u;
        this.assignAlpha = COMPONENTS_RATIO_UNITS.alpha == km_u;
    }

    public void setKm_Opt(double km_l, double km_r, int km_u) {
        setKm_Opt(km_l, km_r, COMPONENTS_RATIO_UNITS.values()[km_u]);
    }

    public void setKm_Opt(double km_l, double km_r, String km_u) {
        setKm_Opt(km_l, km_r, COMPONENTS_RATIO_UNITS.valueOf(km_u));
    }

    /**
     * Get enthalpy of oxidizer in J/mol.
     *
     * @return
     * @throws ThermoException
     */
    public double getH1() throws ThermoException {
        // Returns J/mol. A mass-based value is changed with the molar mass of the c1 mixture in
        // kg/mol, for example 100 kJ/kg * 1000 * 0.032 kg/mol = 3200 J/mol. A new Mixture is built
        // on every call, and ThermoException comes from Mixture.
        if (H_UNITS.J_PER_MOL == H1_u) {
            return H1;
        } else {
            Mixture mixture = new Mixture();
            for (Component c : c1) {
                mixture.addSpecie(c.getName(), c.getT(), c.getMf());
            }
            return H1 * 1000.0 * mixture.mm();
        }
    }

    /**
     * Get the enthalpy of oxidizer. In case of mass-based unit (kJ/kg)
     * the
     * {@link thermo.input.Mixture#mm()}
     * method will be called to calculate the mixture molar mass.
     *
     * @param convertTo
     * @return
     * @throws ThermoException
     */
    public double getH1(H_UNITS convertTo) throws ThermoException {
        // Returns H1 unchanged when the units match. The other branches assume H1 is stored in the
        // opposite unit.
        if (H1_u == convertTo) {
            return H1;
        }
        switch (convertTo) {
            case KJ_PER_KG: {
                Mixture mixture = new Mixture();
                for (Component c : c1) {
                    mixture.addSpecie(c.getName(), c.getT(), c.getMf());
                }
                //I multiple by 10^3 because mixture.mm() returns the molar mass 
                //in kg/mol. 
                return H1 / (1000.0 * mixture.mm());
            }
            default: {
                // The only other target is J_PER_MOL, which getH1() already produces.
                return this.getH1();
            }
        }
    }

    public void setH1(double h1, H_UNITS h1_u) {
        this.H1 = h1;
        this.H1_u = h1_u;
    }

    public void setH1(double h1, int h1_u) {
        this.H1 = h1;
        this.H1_u = H_UNITS.values()[h1_u];
    }

    public void setH1(double h1, String h1_u) {
        this.H1 = h1;
        this.H1_u = H_UNITS.valueOf(h1_u);
    }

    /**
     * Get enthalpy units of the first component.
     *
     * @return
     */
    public H_UNITS getH1_u() {
        return H1_u;
    }

    /**
     * Same as getH1() but uses the fuel list c2. For example, 50 kJ/kg with 0.016 kg/mol gives 800
     * J/mol.
     */
    public double getH2() throws ThermoException {
        if (H_UNITS.J_PER_MOL == H2_u) {
            return H2;
        } else {
            Mixture mixture = new Mixture();
            for (Component c : c2) {
                mixture.addSpecie(c.getName(), c.getT(), c.getMf());
            }
            return H2 * 1000.0 * mixture.mm();
        }
    }

    /**
     * Get the enthalpy of fuel in the units defined by convertTo.
     *
     * @param convertTo
     * @return
     * @throws ThermoException
     */
    public double getH2(H_UNITS convertTo) throws ThermoException {
        if (H2_u == convertTo) {
            return H2;
        }
        switch (convertTo) {
            case KJ_PER_KG: {
                Mixture mixture = new Mixture();
                for (Component c : c2) {
                    mixture.addSpecie(c.getName(), c.getT(), c.getMf());
                }
                //I multiple by 10^3 because mixture.mm() returns the molar mass 
                //in kg/mol. 
                return H2 / (1000.0 * mixture.mm());
            }
            default: {
                return this.getH2();
            }
        }
    }

    public void setH2(double h2, H_UNITS h2_u) {
        this.H2 = h2;
        this.H2_u = h2_u;
    }

    public void setH2(double h2, int h2_u) {
        this.H2 = h2;
        this.H2_u = H_UNITS.values()[h2_u];
    }

    public void setH2(double h2, String h2_u) {
        this.H2 = h2;
        this.H2_u = H_UNITS.valueOf(h2_u);
    }
    
    public H_UNITS getH2_u() {
        return H2_u;
    }

    public double getPf() {
        return this.pf * pf_u.getConversionFactor();
    }
    
    public double getPf(boolean convert) {
        return (convert) ? (this.pf * pf_u.getConversionFactor()) : this.pf;
    }

    /**
     * Get final pressure in a different units.
     *
     * @param convertTo pressure units to convert to
     * @return final pressure value in convertTo units.
     */
    public double getPf(P_UNITS convertTo) {
        if (convertTo == pf_u) {
            return this.pf;
        } else {
            return this.getPf() / convertTo.conversionFactor;
        }
    }

    public void setPf(double pf, P_UNITS pf_u) {
        this.pf = pf;
        this.pf_u = pf_u;
    }

    public void setPf(double pf, int pf_u) {
        this.pf = pf;
        this.pf_u = P_UNITS.values()[pf_u];
    }

    public void setPf(double pf, String pf_u) {
        this.pf = pf;
        this.pf_u = P_UNITS.valueOf(pf_u);
    }

    public P_UNITS getPf_u() {
        return this.pf_u;
    }

    public double getFrf() {
        return this.Frf;
    }

    public void setFrf(double Frf) {
        this.Frf = Frf;
    }

    public boolean isAssignKm() {
        return assignKm;
    }

    /**
     * Unlike the assign_km key in readFromPropertiesFile, this does not change assignMF.
     */
    public void setAssignKm(boolean assignKm) {
        this.assignKm = assignKm;
    }

    public boolean isAssignAlpha() {
        return this.assignAlpha;
    }

    public void setAssignAlpha(boolean assignAlpha) {
        this.assignAlpha = assignAlpha;
    }

    public boolean isAssignMF() {
        return assignMF;
    }

    public void setAssignMF(boolean assignMF) {
        this.assignMF = assignMF;
    }

    public boolean isAssignInputConditions() {
        return assignInputConditions;
    }

    public void setAssignInputConditions(boolean assignInputConditions) {
        this.assignInputConditions = assignInputConditions;
    }

    public boolean isAssignMFR() {
        return assignMFR;
    }

    public void setAssignMFR(boolean assignMFR) {
        this.assignMFR = assignMFR;
    }

    public boolean isAssignFcr() {
        return this.assignFcr;
    }

    public void setAssignFcr(boolean assignFcr) {
        this.assignFcr = assignFcr;
    }

    public boolean isAssignPa() {
        return this.assignPa;
    }

    /**
     * assignPa and assignFar are kept opposite, so exactly one of pa or Far is the given ambient
     * input.
     */
    public void setAssignPa(boolean assignPa) {
        this.assignPa = assignPa;
        this.assignFar = !assignPa;
    }

    public boolean isAssignFar() {
        return this.assignFar;
    }

    /**
     * This is the mirror of setAssignPa and keeps the same one-of-two rule.
     */
    public void setAssignFar(boolean assignFar) {
        this.assignFar = assignFar;
        this.assignPa = !assignFar;
    }

    public boolean isAssignPropT() {
        return this.assignPropT;
    }

    public void setAssignPropT(boolean assignPropT) {
        this.assignPropT = assignPropT;
    }

    public boolean isAssignH() {
        return this.assignH;
    }

    public void setAssignH(boolean assignH) {
        this.assignH = assignH;
    }

    /**
     * If frozen flow is selected then fuel and oxidizer won't react.
     *
     * @return true if frozen flow is selected.
     * @see #frozen
     */
    public boolean isFrozen() {
        return this.frozen;
    }

    /**
     * Set frozen flow switch. See {@link #isFrozen()} method.
     *
     * @param frozen
     * @see #isFrozen()
     */
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public boolean isFrozenFr() {
        return this.frozenFr;
    }

    public void setFrozenFr(boolean frozenFr) {
        this.frozenFr = frozenFr;
    }

    public boolean isFrozenP() {
        return this.frozenP;
    }

    public void setFrozenP(boolean frozenP) {
        this.frozenP = frozenP;
    }

    public boolean isCalculateNozzleFlow() {
        return this.calculateNozzleFlow;
    }

    public void setCalculateNozzleFlow(boolean calculateNozzleFlow) {
        this.calculateNozzleFlow = calculateNozzleFlow;
    }

    /**
     * Same as {@link #getComponents()}.
     *
     * @return a list of oxidizers.
     */
    public Vector<Component> getOxidizer() {
        // Returns the live list, not a copy. Adding to or clearing it changes this object.
        return this.c1;
    }

    /**
     * Get a list of fuels ({@link #c2}).
     *
     * @return a list of fuels. It can be empty.
     * @see #c1
     * @see #c2
     * @see #getComponents()
     */
    public Vector<Component> getFuel() {
        return this.c2;
    }

    /**
     * Get a list of oxidizers ({@link #c1}).
     *
     * @return a list of oxidizers. It can be empty.
     * @see #c1
     * @see #c2
     * @see #getFuel()
     */
    public Vector<Component> getComponents() {
        // The same list instance as getOxidizer().
        return this.c1;
    }

    /**
     * Sets input data values base on values from a specific
     * {@link gui.PropertiesFile}.
     *
     * @param propFile file to read data from.
     */
    public void readFromPropertiesFile(PropertiesFile propFile) {
        String key;
        // Reset first, so keys missing from the file, and empty values that are skipped below,
        // keep the reset defaults. The component lists also start empty instead of growing on each
        // read.
        this.reset();
        try {
            for (Object objKey : propFile.keys()) {
                key = objKey.toString();
                // Keys are handled in the order propFile.keys() returns them. For paired switches,
                // the pair's last key read decides both values.
                if ("pk".equals(key)) {
                    if (!"".equals(propFile.get(key))) {
                        this.pk = Double.parseDouble(propFile.get(key));
                    }
                } else if ("pk_u".equals(key)) {
                    if (!"".equals(propFile.get(key))) {
                        //FIXME: problem with reading from old properties file 
                        //with pk_u stored as integer
                        try {
                            // A value that parses as an integer is taken as an index into
                            // values(), which keeps reordering the enum from changing how files
                            // with numeric units are read. Any other value is taken as a constant
                            // name.
                            this.pk_u = P_UNITS.values()[Integer.parseInt(propFile.get(key))];
                        } catch (NumberFormatException nfex) {
                            this.pk_u = P_UNITS.valueOf(propFile.get(key));
                        }
                    }
                } else if ("pa".equals(key)) {
                    if (!"".equals(propFile.get(key))) {
                        this.pa = Double.parseDouble(propFile.get(key));
                    }
                } else if ("pa_u".equals(key)) {
                    if (!"".equals(propFile.get(key))) {
                    	//FIXME: problem with reading from old properties file 
                        //with pa_u stored as integer
                        try {
                            this.pa_u = P_UNITS.values()[Integer.parseInt(propFile.get(key))];
                        } catch (NumberFormatException nfex) {
                            this.pa_u = P_UNITS.valueOf(propFile.get(key));
                        }
                    }
                } else if ("mfr".equals(key)) {
                    if (!"".equals(propFile.get(key))) {
                        this.mfr = Double.parseDouble(propFile.get(key));
                    }
                } else if ("mfr_u".equals(key)) {
                    if (!"".equals(propFile.get(key))) {
                    	//FIXME: problem with reading from old properties file 
                        //with mfr_u stored as integer
                        try {
                            this.mfr_u = MFR_UNITS.values()[Integer.parseInt(propFile.get(key))];
                        } catch (NumberFormatException nfex) {
                            this.mfr_u = MFR_UNITS.valueOf(propFile.get(key));
                        }
                    }
                } else if ("Fcr".equals(key)) {
                    if (!"".equals(propFile.get(key))) {
                        this.Fcr = Double.parseDouble(propFile.get(key));
                    }
                } else if ("Far".equals(key)) {
                    if (!"".equals(propFile.get(key))) {
                        this.Far = Double.parseDouble(propFile.get(key));
                    }
                } else if ("Frf".equals(key)) {
                    if (!"".equals(propFile.get(key))) {
                        this.Frf = Double.parseDouble(propFile.get(key));
                    }
                } else if ("pf".equals(key)) {
                    if (!"".equals(propFile.get(key))) {
                        this.pf = Double.parseDouble(propFile.get(key));
                    }
                } else if ("pf_u".equals(key)) {
                    if (!"".equals(propFile.get(key))) {
                    	//FIXME: problem with reading from old properties file 
                        //with pf_u stored as integer
                        try {
                        	this.pf_u = P_UNITS.values()[Integer.parseInt(propFile.get(key))];
                        } catch (NumberFormatException nfex) {
                            this.pf_u = P_UNITS.valueOf(propFile.get(key));
                        }
                    }
                } else if ("km".equals(key)) {
                    if (!"".equals(propFile.get(key))) {
                        this.km = Double.parseDouble(propFile.get(key));
                    }
                } else if ("km_u".equals(key)) {
                    if (!"".equals(propFile.get(key))) {
                    	//FIXME: problem with reading from old properties file 
                        //with km_u stored as integer
                        try {
                        	this.km_u = COMPONENTS_RATIO_UNITS.values()[Integer.parseInt(propFile.get(key))];
                        } catch (NumberFormatException nfex) {
                            this.km_u = COMPONENTS_RATIO_UNITS.valueOf(propFile.get(key));
                        }
                        this.assignAlpha = COMPONENTS_RATIO_UNITS.alpha == km_u;
                    }
                } else if ("calculateNozzleFlow".equals(key)) {
                    // Boolean.parseBoolean gives true only for "true", ignoring case. Anything
                    // else, including an empty value, gives false.
                    this.calculateNozzleFlow = Boolean.parseBoolean(propFile.get(key));
                } else if ("assignInputConditions".equals(key)) {
                    this.assignInputConditions = Boolean.parseBoolean(propFile.get(key));
                } else if ("assign_MFR".equals(key)) {
                    this.assignMFR = Boolean.parseBoolean(propFile.get(key));
                    // assign_MFR and assign_Fcr each set the other to its opposite, so whichever
                    // is read last wins.
                    this.assignFcr = !assignMFR;
                } else if ("assign_Fcr".equals(key)) {
                    this.assignFcr = Boolean.parseBoolean(propFile.get(key));
                    this.assignMFR = !assignFcr;
                } else if ("assign_pa".equals(key)) {
                    // assignFar is not saved: as in setAssignPa, it is the opposite of assignPa.
                    this.assignPa = Boolean.parseBoolean(propFile.get(key));
                    this.assignFar = !assignPa;
                } else if ("frozen".equals(key)) {
                    this.frozen = Boolean.parseBoolean(propFile.get(key));
                } else if ("frozenP".equals(key)) {
                    this.frozenP = Boolean.parseBoolean(propFile.get(key));
                } else if ("frozenFr".equals(key)) {
                    this.frozenFr = Boolean.parseBoolean(propFile.get(key));
                } else if ("assign_H".equals(key)) {
                    this.assignH = Boolean.parseBoolean(propFile.get(key));
                    // Only a true value clears the other switch. A false assign_H leaves
                    // assignPropT as it is.
                    if (assignH) {
                        this.assignPropT = false;
                    }
                } else if ("assign_propallant_T0".equals(key)) {
                    this.assignPropT = Boolean.parseBoolean(propFile.get(key));
                    if (assignPropT) {
                        this.assignH = false;
                    }
                } else if ("H1".equals(key)) {
                    if (!"".equals(propFile.get(key))) {
                        this.H1 = Double.parseDouble(propFile.get(key));
                    }
                } else if ("H1_u".equals(key)) {
                    if (!"".equals(propFile.get(key))) {
                    	//FIXME: problem with reading from old properties file 
                        //with H1_u stored as integer
                        try {
                        this.H1_u = H_UNITS.values()[Integer.parseInt(propFile.get(key))];
                        } catch (NumberFormatException nfex) {
                            this.H1_u = H_UNITS.valueOf(propFile.get(key));
                        }
                    }
                } else if ("H2".equals(key)) {
                    if (!"".equals(propFile.get(key))) {
                        this.H2 = Double.parseDouble(propFile.get(key));
                    }
                } else if ("H2_u".equals(key)) {
                    if (!"".equals(propFile.get(key))) {
                    	//FIXME: problem with reading from old properties file 
                        //with H2_u stored as integer
                        try {
                            this.H2_u = H_UNITS.values()[Integer.parseInt(propFile.get(key))];
                        } catch (NumberFormatException nfex) {
                            this.H2_u = H_UNITS.valueOf(propFile.get(key));
                        }
                    }
                } else if ("assign_km".equals(key)) {
                    // assign_km and assign_mf are kept opposite. The key read last decides both.
                    this.assignKm = Boolean.parseBoolean(propFile.get(key));
                    this.assignMF = !assignKm;
                } else if ("assign_mf".equals(key)) {
                    this.assignMF = Boolean.parseBoolean(propFile.get(key));
                    this.assignKm = !assignMF;
                } else if (key.startsWith("propellant.") && key.endsWith(".name")) {
                    String name = propFile.get(key);
                    // Defaults used when the file has no massFraction or T0 key for this
                    // component. Note that T defaults to 0 here, not the -1 that addOxidizer and
                    // addFuel use.
                    String mf = "1.0";
                    String T = "0";
                    // replaceFirst takes a regular expression, so the dot in ".name" matches any
                    // character.
                    String tmp = key.replaceFirst(".name", ".massFraction");
                    if (propFile.containsKey(tmp)) {
                        mf = propFile.get(tmp);
                    }
                    tmp = key.replaceFirst(".name", ".T0");
                    if (propFile.containsKey(tmp)) {
                        T = propFile.get(tmp);
                    }

                    // A species the Database does not return is skipped with a message, and
                    // reading continues.
                    if (Database.getInstance().get(name) != null) {
                        // The list is chosen by the propellant.1. or propellant.2. prefix. The
                        // index in the key is not used, so list order follows the key iteration
                        // order.
                        if (key.startsWith("propellant.1.")) {
                            this.c1.add(new Component(name, Double.parseDouble(mf), Double.parseDouble(T)));
                        } else if (key.startsWith("propellant.2.")) {
                            this.c2.add(new Component(name, Double.parseDouble(mf), Double.parseDouble(T)));
                        } else {
                            System.err.println("Unknown component " + key);
                        }
                    } else {
                        System.err.println("Unknown species " + name);
                    }
                }
            }
        } catch (Exception ex) {
            System.err.println(ex);
            throw ex;
        }
    }

    public void writeToPropertiesFile(PropertiesFile propFile) {
        String key;
        // Cleared first so keys from an earlier save, such as components that have since been
        // removed, do not remain.
        propFile.clear();
        key = "pk";
        propFile.set(key, Double.toString(this.pk));
        key = "pk_u";
        // Units are written by constant name, which the valueOf fallback in readFromPropertiesFile
        // reads back.
        propFile.set(key, this.pk_u.name());
        key = "calculateNozzleFlow";
        propFile.set(key, Boolean.toString(this.calculateNozzleFlow));
        key = "assignInputConditions";
        propFile.set(key, Boolean.toString(this.assignInputConditions));
        key = "assign_MFR";
        propFile.set(key, Boolean.toString(this.assignMFR));
        key = "assign_Fcr";
        propFile.set(key, Boolean.toString(this.assignFcr));
        key = "mfr";
        propFile.set(key, Double.toString(this.mfr));
        key = "mfr_u";
        propFile.set(key, this.mfr_u.name());
        key = "Fcr";
        propFile.set(key, Double.toString(this.Fcr));
        key = "assign_pa";
        propFile.set(key, Boolean.toString(this.assignPa));
        key = "pa";
        propFile.set(key, Double.toString(this.pa));
        key = "pa_u";
        propFile.set(key, this.pa_u.name());
        key = "Far";
        propFile.set(key, Double.toString(this.Far));
        key = "frozen";
        propFile.set(key, Boolean.toString(this.frozen));
        key = "frozenP";
        propFile.set(key, Boolean.toString(this.frozenP));
        key = "frozenFr";
        propFile.set(key, Boolean.toString(this.frozenFr));
        key = "pf";
        propFile.set(key, Double.toString(this.pf));
        key = "pf_u";
        propFile.set(key, this.pf_u.name());
        key = "Frf";
        propFile.set(key, Double.toString(this.Frf));
        key = "assign_km";
        propFile.set(key, Boolean.toString(this.assignKm));
        key = "assign_mf";
        propFile.set(key, Boolean.toString(this.assignMF));
        key = "km";
        propFile.set(key, Double.toString(this.km));
        key = "km_u";
        propFile.set(key, this.km_u.name());

        // Indices run from 0 within each list, so the name, massFraction and T0 keys of one
        // component share the same index.
        for (int i = 0; i < c1.size(); i++) {
            Component c = c1.get(i);
            key = "propellant.1." + i + ".name";
            propFile.set(key, c.getName());
            key = "propellant.1." + i + ".massFraction";
            propFile.set(key, Double.toString(c.getMf()));
            // T0 is written only when assignPropT is set. Otherwise the component is read back
            // with T 0.
            if (assignPropT) {
                key = "propellant.1." + i + ".T0";
                propFile.set(key, Double.toString(c.getT()));
            }
        }
        for (int i = 0; i < c2.size(); i++) {
            Component c = c2.get(i);
            key = "propellant.2." + i + ".name";
            propFile.set(key, c.getName());
            key = "propellant.2." + i + ".massFraction";
            propFile.set(key, Double.toString(c.getMf()));
            if (assignPropT) {
                key = "propellant.2." + i + ".T0";
                propFile.set(key, Double.toString(c.getT()));
            }
        }
        key = "assign_propallant_T0";
        propFile.set(key, Boolean.toString(this.assignPropT));
        key = "assign_H";
        propFile.set(key, Boolean.toString(this.assignH));
        key = "H1";
        propFile.set(key, Double.toString(this.H1));
        key = "H1_u";
        propFile.set(key, this.getH1_u().name());
        key = "H2";
        propFile.set(key, Double.toString(this.H2));
        key = "H2_u";
        propFile.set(key, this.getH2_u().name());
    }

    /**
     * Declaration order is the integer code used by the int setters and by numeric unit values in
     * properties files. Adding or reordering constants changes what those codes mean.
     */
    public static enum COMPONENTS_RATIO_UNITS {
        km,
        alpha
    }

    public static enum H_UNITS {
        KJ_PER_KG,
        J_PER_MOL
    }

    /**
     * Each constant holds the number of pascals in one unit of it. Multiplying by it gives Pa, and
     * dividing by it converts from Pa.
     */
    public static enum P_UNITS {

        MPa(1e6),
        atm(Constants.p0),
        bar(Constants.bar),
        /**
         * One psi in pascals, for example 100 psia * 6894.757 = 689475.7 Pa.
         */
        psia(6894.757),
        Pa(1.0);

        private double conversionFactor;

        private P_UNITS(double valueInPascals) {
            this.conversionFactor = valueInPascals;
        }

        /**
         * This is package-private. The getters with a P_UNITS parameter read the field directly
         * for the same value.
         */
        double getConversionFactor() {
            return this.conversionFactor;
        }
    }

    public static enum MFR_UNITS {

        KG_PER_S_M2
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing InputData. It has no
     * setters, so its values are fixed once created.
     */
    public class Component {

        private String name;
        /**
         * Mass fraction 0-1.
         */
        private double mf;
        /**
         * Starting temperature of the component. This variable is used in
         * situations where ttt should consider
         * enthalpy of component different than the formation one. For instance
         * when user calculates hybrid propellant
         * and one of the components is liquid and changes into gas before
         * entering combustion chamber.
         */
        private double T;

        /**
         * Creates a component with mass fraction 1 and temperature 0.
         *
         * @param name
         */
        public Component(String name) {
            this.name = name;
            // This constructor uses temperature 0, while the two-argument constructor uses -1.
            this.mf = 1.0;
            this.T = 0.0;
        }

        /**
         * Creates a component with defined species and mass fraction. The
         * temperature will be set to -1.
         *
         * @param name of the component
         * @param mf mass fraction of the component
         */
        public Component(String name, double mf) {
            this.name = name;
            this.mf = mf;
            this.T = -1;
        }

        /**
         *
         * @param name component name
         * @param mf mass fraction of the component
         * @param T reference temperature of component.
         */
        public Component(String name, double mf, double T) {
            this.name = name;
            this.mf = mf;
            this.T = T;
        }

        public String getName() {
            return name;
        }

        public double getMf() {
            return mf;
        }

        public double getT() {
            return T;
        }
    }
}
