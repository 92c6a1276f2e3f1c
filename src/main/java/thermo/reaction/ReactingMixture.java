package thermo.reaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;

import thermo.input.ChemicalElement;
import thermo.input.Database;
import thermo.input.Mixture;
import thermo.input.Propellant;
import thermo.input.Specie;
import thermo.input.ThermoException;

import utils.Logger;
import utils.math.a.matrix.ColumnVector;
import utils.math.a.matrix.Matrix;
import utils.math.a.matrix.MatrixException;
import utils.math.a.matrix.RowVector;

/**
 * Класс равновесной многофазной смеси реагирующих  веществ
 * <p/>
 * The set of chemical species proposed for the equilibrium calculation.
 * An array of product objects----the composition of the equilibrium mixture.
 * Products contain information about the minimum and maximum temperature,
 * chemical formula, coefficients of the material balance and number of product moles.
 * You can change the problem statement - add or remove products.
 */
public class ReactingMixture
{
	boolean multiphase = true;
	boolean ions = false;
	
	/**
	 * Пропеллант
	 */
	Propellant propellant = null;
	
	/**
	 * ИСходная смесь веществ (состав топлива)
	 */
	Mixture initialMixture = null;

	/**
	 * builded in findRelevantElements
	 */
	ArrayList<ChemicalElement> elements = null;

	/**
	 * Список потенциально возможных продуктов реакции
	 */
	private ArrayList<Product> allProducts = null;

	/**
	 * Список текущих продуктов реакции
	 */
	public ArrayList<Product> products = null;

	/**
	 * Число веществ ( = products.size())
	 */
	int NS = 0;

	/**
	 * Число газофазных веществ
	 */
	int NG = 0;

	/* Material balance vector */
	RowVector b = null;

	Logger log = new Logger();

	/**
	 * Variable constructor.
	 * The Constructor used for generating an array of products, and derived data.
	 */
	public ReactingMixture(Propellant prop, boolean multiphase, boolean ions) throws ThermoException, MatrixException
	{
		this.multiphase = multiphase;
		this.ions = ions;
		propellant = prop;
		initialMixture = prop.getMixture();
		init();
	}

	public ReactingMixture(Propellant prop) throws ThermoException, MatrixException
	{
		propellant = prop;
		initialMixture = prop.getMixture();
		init();
	}


	public ReactingMixture(Mixture mixture, boolean multiphase, boolean ions) throws ThermoException, MatrixException
	{
		this.multiphase = multiphase;
		this.ions = ions;
		initialMixture = mixture;
		init();
	}

	/**
	 * Variable constructor.
	 * The Constructor used for generating an array of products, and derived data.
	 */
	public ReactingMixture(Mixture mixture) throws ThermoException, MatrixException
	{
		initialMixture = mixture;
		init();
	}

	/**
	 * Shares elements, allProducts and b with the source and copies only the initial mixture;
	 * products stays null and b_max and b_delta stay zero.
	 */
	public ReactingMixture(ReactingMixture mixture) throws ThermoException, MatrixException
	{
		multiphase = mixture.multiphase;
		ions = mixture.ions;
		elements = mixture.elements;
		allProducts = mixture.allProducts;
		b = mixture.b;

		initialMixture = new Mixture();
		initialMixture.addMixture(mixture.initialMixture, 1.0);
	}

	/**
	 * Установить {@link Logger}
	 */
	public final void setLogger(Logger log)
	{
		this.log = log;
	}

	public final void setVerbose(boolean verbose)
	{
		log.setLevel(verbose ? Logger.LEVEL.INFO : Logger.LEVEL.ERROR);
	}

	public final void setDebug(boolean debug)
	{
		log.setLevel(debug ? Logger.LEVEL.DEBUG : Logger.LEVEL.INFO);
	}				

	/**
	 * Хеш для хранения списка продуктов (ключ - элементы, ионы, многофазность)
	 */
	private static final Hashtable<String, ArrayList<Product>> allProductsHash = new Hashtable<String, ArrayList<Product>>();

	/**
	 * Builds elements, the candidate list (gases, plus condensed species when multiphase) and b;
	 * products stays null until reset().
	 */
	protected final void init() throws ThermoException, MatrixException
	{
	    elements = findRelevantElements(initialMixture);

	    // The key depends on element order as well as on the two flags, so the same elements
	    // listed in a different order build and cache a separate product list.
	    String key = elements.toString() + ions + multiphase;
		// Был ли такой состав уже сгенерирован?
		synchronized (allProductsHash)
		{
			if (!allProductsHash.containsKey(key))
			{
			// заполняем список allProducts
			// The array of the products (all substances, which can occur upon decomposition)
			allProducts = findRelevantProducts(initialMixture, false, ions);
			if (multiphase)
			{
				allProducts.addAll(findRelevantProducts(initialMixture, true, ions));
			}			
			 // The instance that fills the cache keeps the cached list itself; instances that find
			 // the key already present get their own copies below.
			 allProductsHash.put(key, allProducts);
			}
		}

		// если реакция не была загруженна из хеша, дублируем список из хеша
		if (allProducts == null)
		{
			// Дублируем (мало ли резалт пнет)
			allProducts = new ArrayList<Product>(200);
			for (Product p : allProductsHash.get(key))
			{
				// Each cached entry is wrapped in a new Product, so this mixture's products are
				// distinct objects from the cached ones.
				allProducts.add(new Product((Specie) p));
			}

		}

		b = MaterialBalance(elements, initialMixture);
	}

	/* Fill the array of products (possible substances into the equation) */
	protected final void reset() throws MatrixException, ThermoException
	{
	    // The array of the products NS = (n1, n2,... nk)
	    products = new ArrayList<Product>(50);
		//Fill the array of matrix balance coefficients
		for (Product p : allProducts)
		{
			// ac is set on every candidate, including ones not yet in products, so phases added
			// later already have their column.
			p.ac = MaterialBalanceCoefficients(elements, p).getColumn(0);

			// Only gaseous products start in the working set; condensed ones enter later through
			// the phase checks.
			if (!p.isCondensed())
			{
				products.add(p);
			}
		}
		
		sortProducts();
	}

	
	protected final void sortProducts() throws MatrixException, ThermoException
	{
		/* sort products according to their condensed */
		Collections.sort(products);
		
		// Число газообразных веществ
		NS = products.size();
		// NS and NG must be recounted after every change to products, since loops here run to NS
		// rather than products.size().
		NG = NS;
		for (Product p : products)
		{
			if (p.isCondensed()) NG--;
		}


	}

	/**
	 * Добавить продукт
	 */
	protected final void addProduct(Product p) throws MatrixException, ThermoException
	{
		// Only products from allProducts are accepted; one already in the list is not rejected and
		// would appear twice.
		if (!allProducts.contains(p))
		{
			throw new ThermoException("Unknown product " + p);
		}

		products.add(p);
		sortProducts();
	}

	/**
	 * Удалить продукт
	 */
	protected final void removeProduct(Product p) throws MatrixException, ThermoException
	{
		if (!products.contains(p))
		{
			throw new ThermoException("Unknown product " + p);
		}

		products.remove(p);
		sortProducts();
	}

	
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Геттеры для ArrayList
	//
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Матрица коэффициентов системы ур-ний
	 */
	public final double a(int i, int j) throws MatrixException
	{
		// i indexes elements and j products; ac exists only after reset().
		return products.get(j).ac.at(i, 0);
	}

	/**
	 * Вектор би
	 */
	public final double b(int i) throws MatrixException
	{
		return b.at(i);
	}
	
	/**
	 * Занумерованное значение числа молей
	 */
	public final double n(int j)
	{
		return products.get(j).n;
	}

	public final double ln_n(int j)
	{
		return products.get(j).ln_n;
	}
	
	public final Product product(int j)
	{
		return products.get(j);
	}
	
	public final boolean contains(Product p)
	{
		return products.contains(p);
	}
	
	public final void set(int j, Product p)
	{
		products.set(j, p);
	}
	
	public final int size()
	{
		return products.size();
	}

	/**
	 * Суммарное число молей продуктов
	 */
	public final double getResultMixtureQuantaty()
	{
		double N = 0;
		for (Product p : products)
		{
			N += p.n;
		}
		return N;
	}

	/**
	 * @return Смесь из продуктов реакции
	 */
	public final Mixture getResultMixture()
	{
		// With a total of zero the fractions are not finite.
		double N = getResultMixtureQuantaty();

		Mixture mix = new Mixture();
		for (Product p : products)
			{
				mix.addSpecie(p);
				mix.setMolarFraction(p, p.n / N);
			}
		
		return mix;
	}


	/**
	 * Set mixture temperature
	 */
	protected final void setTemperature(double T) throws ThermoException
	{
		// Runs to NS, so it covers only the products counted by the last sortProducts().
		for (int j = 0; j < NS; j++)
		{
			product(j).setT(T);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Фазовые переходы
	//
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Check present condensed phases
	 * @return true if the set of products was modified
	 */
	protected final boolean checkPresentCondesedPhases(double T, boolean addSpecies, boolean transition, double MAX_DT) throws MatrixException, ThermoException
	{
		boolean modified = false;
		for (int j = 0; j < NS; j++)
		{
			// Газовые фазы
			if (!product(j).isCondensed())
			{
				product(j).setT(T);
			}
			// Конденсированные (с возмжоностью перехода)
			else if (n(j) < 0 && (addSpecies || transition))
			{
				// n is reset to 0.1 before removal so the product restarts from a positive amount
				// if it is added back later.
				product(j).n = 0.1;
				removeProduct(product(j));
				// removeProduct re-sorts and lowers NS, so j is stepped back to look at whatever
				// now sits at index j.
				j--;
				modified = true;
			}
			// Конденсированные (лок смотерть возможность перехода
			else
			{
				boolean replace = false;
				boolean add = false;
				boolean remove = false;
				// Вот здесь надо исследовать возможность фазового перехода
				double Tmin = product(j).getMinimalT();
				double Tmax = product(j).getMaximalT();
				double dTmin = Tmin - T;
				double dTmax = T - Tmax;

				// Переназначить
				if (dTmin >= 0 )
				{
					// Допустимо, перейти можно
					if (dTmin < MAX_DT)
					{
						product(j).setT(Tmin);
						add = true;
					}
					else
					{
						replace = true;
					}
						
				}
				// Переназначить
				else if (dTmax >= 0 )
				{
					// Допустимо, перейти можно
					if (dTmax < MAX_DT)
					{
						product(j).setT(Tmax);
						add = true;
					}						
					else
					{
						replace = true;
					}						
				}
				else
				{
					// Просто переназначить
					product(j).setT(T);
				}
			
				// Если хотим переназначить или добавить	
				if (add || replace)
				{
					// Ищем среди своих условных однофаных продуктов
					ChemicalElement[] f = product(j).getFormula();
					for (Product s : allProducts)
					{
						// Candidates must be condensed, match the formula and cover T itself, not
						// the pinned temperature.
						if (s.isCondensed() && s.equals(f))
						{
							// Найден подходящий продукт и температура подходит
							if (s.getMinimalT() <= T && s.getMaximalT() >= T)
							{
								// Если такового продукта еще нет
								if (!products.contains(s))
								{
									s.setT(T);

									// Добавляем его взамен 
									if (add)
									{
										// Appended without re-sorting and without raising NS, so
										// the new phase is not visited in this pass; the moles are
										// split evenly, e.g. 0.8 becomes 0.4 and 0.4.
										products.add(s);
										product(j).n = product(j).n / 2;
										s.n = product(j).n;
									}
									// или заменяем
									else
									{
										s.n = product(j).n;
										product(j).n = 0.1;
										// The replacement takes slot j; the old phase leaves
										// products and keeps 0.1 as its starting amount.
										products.set(j, s);
									}		
									
									remove = false;
									modified = true;
									break;
								}
								// Если такой продукт уже есть, мы просто удаляем
								// массив с продуктами от повторов.
								// Однако предварительно дублируем его массу.
								else
								{
									if (replace)
									{
										// The same phase is already present, so its moles absorb
										// this entry's and the current entry is dropped below.
										products.get(products.indexOf(s)).n += product(j).n;
										remove = true;									
									}
									
								}									
							}
						}							
					}
					
				}
	
				// Если переходить нельзя
				if (remove)
				{
					modified = true;
					product(j).n = 0.1;
					removeProduct(product(j));
					j--;
				}
			}
		}
		
		
		if (modified)
		{
			// Sorting products according to their condensed
			sortProducts();
		}
		
		return modified;
	}
	
	/**
	 * Проверка новых возможных конденсированных фаз
	 * @return true if a new condensed product was added
	 */
	protected final boolean checkNewCondesedPhases(double T, ColumnVector X) throws MatrixException, ThermoException
	{
		// Without multiphase no condensed phase is ever added here.
		if (multiphase)
			{
			/* сначала проверяем возможно ли выпадение новых конденсированных фаз */
			Product new_s = null;
			double new_s_dg = 0;
			for (Product s : allProducts)
			{

				/* if condensed */
				if (s.isCondensed() 
					&& !products.contains(s)
					&& s.getMinimalT() <= T
					&& s.getMaximalT() >= T
					)
				{
					try
					{
						/* delta G tilda */
						double dg = s.G0_tilde(T);
						
						// subtract element multipliers weighted by balance coefficients
						if (X != null)
						{
							Matrix ac = MaterialBalanceCoefficients(elements, s);
							for (int i = 0; i < elements.size(); i++)
							{
								// X is read from index 1, so the multiplier of element i sits at
								// X(i+1); with X null only G0_tilde is compared.
								dg -= X.at(i+1) * ac.at(i, 0);	
							}
						}
												
						// new_s_dg starts at 0, so only a phase with negative dg is taken and the
						// most negative wins, e.g. -2.5 over -1.0.
						if (dg < new_s_dg)
						{
							new_s = s;
							new_s_dg = dg;
						}
					}
					catch (ThermoException e)
					{
						// энергия Гиббса не вычисляется - вещество пропускаем
					}
				}
				
			}
			
			/* и добавляем в систему продукт с наименьшим дг */
			if (new_s != null)
			{
				new_s.setT(T);
				// A new phase enters with 0.1 as its starting amount.
				new_s.n  = 0.1;
				addProduct(new_s);
				return true;
			}
			else
			{
				return false;
			}
		} 
		else
		{
			return false;
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Составление списков веществ и элементов
	//
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Generating data base of potential reactions from the initial mixture
	 * @param mixture				исходная смесь
	 * @param condensed				только конденсированные компоненты
	 * @param ions					учитывать ионы
	 * @return						список веществ
	 * @throws ThermoException
	 */
	protected final static ArrayList<Product> findRelevantProducts(Mixture mixture, boolean condensed, boolean ions) throws ThermoException
	{
		ArrayList<Product> products = new ArrayList<Product>(200);

		// List of unique element names
		ArrayList<String> elements = new ArrayList<String>(5);
		{
		// Elements are compared by name here, not by ChemicalElement equality.
		for (Specie s : mixture.getSpecies())
		{					 
			for (ChemicalElement el : s.getFormula())
			{
				if (!elements.contains(el.getName()))
				{
					elements.add(el.getName());
				}
			}
		}
		}

		// Select from a database on the elements
		for (Specie s : Database.getInstance().values())
		{
			// Если вещество не связанное
			boolean include = true;
			boolean includeE = false;
			// if suit by condensed
			if (!s.isReactantOnly() && (condensed || !s.isCondensed()) 	&& (!condensed || s.isCondensed()))
			{
				// Проверяем элементный состав вещества s
				double sn = 0;
				for (ChemicalElement el : s.getFormula())
				{
					// есть ли этот элемент в списке элементов
					sn += el.getNumber();
					
					// With ions, "E" need not be in the mixture; such a species also brings in
					// "e-" once, ahead of itself.
					if (ions && "E".equals(el.getName()))
					{
						includeE = true;
						continue;
					}
					if (!elements.contains(el.getName()))
					{
						include = false;
						break;
					}
				}

				if (include && sn > 0)
				{
					// Добавляем вещества в список, если его еще нет
					if (!products.contains(s))
					{
						if (includeE)
						{
							Specie e = Database.getInstance().find("e-");
							if (!products.contains(e))
							{
								products.add(new Product(e));
							}
						}
						products.add(new Product(s));
					}
				}
			}
		}
		return products;
	}

	/**
	 * Create array of unique elements of chemical formula in the mixture of substances
	 */
	protected final ArrayList<ChemicalElement> findRelevantElements(Mixture mixture) throws ThermoException
	{
		ArrayList<ChemicalElement> elements = new ArrayList<ChemicalElement>(50);
		
		if (ions)
			{
			// With ions the electron is element 0, so rows for the mixture's own elements start at
			// index 1.
			elements.add(new ChemicalElement("E", 1.0));
			}		
		
		for (Specie s : mixture.getSpecies())
		{
			for (ChemicalElement el : s.getFormula())
			{
				if (!elements.contains(el))
				{
					// Entries are stored with count 1.0, so this list identifies elements only;
					// counts come from the formulas.
					elements.add(new ChemicalElement(el, 1.0));
				}
			}
		}
		return elements;
	}

	/**
	 * Сформировать массив уникальных элементов химической формулы веществ
	 */
	protected final ChemicalElement[] findRelevantElements(Specie[] products)
	{
		ArrayList<ChemicalElement> elements = new ArrayList<ChemicalElement>(50);
		for (Specie s : products)
		{
			for (ChemicalElement el : s.getFormula())
			{
				if (!elements.contains(el))
				{
					// Unlike the list version, the original formula entries are kept and the
					// result is sorted.
					elements.add(el);
				}
			}
		}
		ChemicalElement[] sorted = elements.toArray(new ChemicalElement[0]);
		Arrays.sort(sorted);
		return sorted;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Создание системы ур-ний для вычисления
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Матрица коэффициентов материального баланса (элементы x продукты)
	 * @param elements
	 * @param products
	 * @return
	 * @throws MatrixException 
	 */
	protected final Matrix MaterialBalanceCoefficients(ArrayList<ChemicalElement> elements, ArrayList<Product> products) throws MatrixException
	{
		Matrix m = new Matrix(elements.size(), products.size());

		
		for (int i = 0; i < elements.size(); i++)
		{
			ChemicalElement element = elements.get(i);

			for (int j = 0; j < products.size(); j++)
			{
				Specie s = products.get(j);

				// посчитать кол-во молей элемента
				double coef = 0;
				for (ChemicalElement el : s.getFormula())
				{
					// Repeated entries of one element are summed, e.g. with elements [H, O] water
					// gives the column (2, 1).
					if (element.equals(el))
					{
						coef += el.getNumber();
					}
				}

				m.set(i, j, coef);
			}
		}

		return m;
	}

	/**
	 * вычисление коэффициентов для одного вещества
	 * @param elements
	 * @param s
	 * @return
	 * @throws MatrixException 
	 */
	protected final Matrix MaterialBalanceCoefficients(ArrayList<ChemicalElement> elements, Specie s) throws MatrixException
	{
		Matrix m = new Matrix(elements.size(), 1);

        for (int i = 0; i < elements.size(); i++)
		{
			ChemicalElement element = elements.get(i);

			// посчитать кол-во молей элемента
			double coef = 0;
			for (ChemicalElement el : s.getFormula())
			{
				if (element.equals(el))
					{
						coef += el.getNumber();
					}
			}

			m.set(i, 0, coef);
		}

		return m;
	}

	double b_max = 0;
	double b_delta = 0;
	
	/**
	 * The material balance vector of the initial mixture.
	 * Also stores the maximal element coefficient and the closure
	 * tolerance (b_max * 0.0001).
	 * @param elements
	 * @param mixture
	 * @return
	 */
	protected final RowVector MaterialBalance(ArrayList<ChemicalElement> elements,
	                                                   Mixture mixture) throws ThermoException
	{
		RowVector balanceVector = new RowVector(elements.size());

		ChemicalElement[] formula = mixture.getFormula();
		
		// calculate balance coeffifients
		for (int i = 0; i < elements.size(); i++)
		{
			ChemicalElement element = elements.get(i);
			
			// посчитать кол-во молей элемента
			double coef = 0;
			for (ChemicalElement el : formula)
			{
				if (element.equals(el))
				{
					// Summed from the mixture formula via M(), not getNumber(); an element absent
					// from the formula, such as the added electron, gets 0.
					coef += el.M();
				}
			}

			balanceVector.set(i, coef);
			
			// maximal element coef
			b_max = Math.max(b_max, coef);
		}

		// e.g. b_max 0.05 gives b_delta 5e-6.
		b_delta  = b_max * 0.0001;
		
		return balanceVector;
	}
}
