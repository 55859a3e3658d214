package org.valvirel.pso;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import uchicago.src.reflector.ListPropertyDescriptor;
import uchicago.src.sim.analysis.DataRecorder;
import uchicago.src.sim.analysis.DataSource;
import uchicago.src.sim.analysis.OpenSequenceGraph;
import uchicago.src.sim.analysis.Plot;
import uchicago.src.sim.analysis.Sequence;
import uchicago.src.sim.engine.BasicAction;
import uchicago.src.sim.engine.Schedule;
import uchicago.src.sim.engine.ScheduleBase;
import uchicago.src.sim.engine.SimInit;
import uchicago.src.sim.engine.SimModelImpl;
import uchicago.src.sim.gui.DisplaySurface;
import uchicago.src.sim.util.Random;

public class PSOModel extends SimModelImpl {
	
	/**
	 * The list of strings that are used to display this model's instance variables on the Repast GUI.
	 */
	private static final String[] PARAMETERS = new String[] {
		"anpsoRedistDesiredParticles",
		"anpsoSpeciesMinParticles",
		"anpsoStepsBeforeSpeciesForm",
		"espsoConversionAge",
		"espsoEpsilon",
		"espsoMinNewSpeciesSize",
		"espsoNewSpeciesSize",
		"FitnessFunction",
		"humpPeaks",
		"humpPeaksRadius",
		"humpUseBasis",
		"MovementModel",
		"movPeaksCERecordFreq",
		"movPeaksCustMaxPower",
		"movPeaksCustMinPower",
		"movPeaksCustMaxAmp",
		"movPeaksCustMaxFreq",
		"movPeaksNumPeaks",
		"movPeaksSeverity",
		"movPeaksUseCustomPeakFunc",
		"Neighborhood",
		"particles",
		"RecordFile",
		"RecordIntervalTicks",
		"RecordIntervalEvals",
		"regMaxExcess",
		"regressionDataFile",
		"RequiredFitnessAccuracy",
		"ShowDisplays",
		"smallestOptimaSeparation",
		"spsoPMax",
		"spsoRadius",
		"spsoUsePBest",
		"StopEvals",
		"StopOptima",
		"StopTick",
		"variables"};
	
	/** Indicates if this model is running in batch - this is set in the main method. */
	private static boolean batch;
	
	/**
	 * Available fitness functions that can be used to evaluate the particles. To use a fitness 
	 * function, add its name to this list, update ListPropertyDescriptor, and then 
	 * add its initialisation code in createFitnessFunction().
	 */
	private static final String[] AVAIL_FITNESS_FUNCS = new String[] {
		"DeJong_F1",
		"DeJong_F2",
		"DeJong_F3",
		"DeJong_F4",
		"DeJong_F5",
		"Rastrigin",
		"Himmelblau",
		"Shubert",
		"Debs_First",
		"Moving_Peaks",
		"Six_Hump_Camel_Back",
		"Brainin_RCOS",
		"SigmoidRegression",
		"Knapsack",
		"Humps"
		};
	
	/**
	 * Available neighbourhoods that can be used to connect the particles. To use a neighbourhood,
	 * add its name to this list, update ListPropertyDescriptor, and then 
	 * add its initialisation code in createNeighborhood().
	 */
	private static final String[] AVAIL_NEIGHBORHOODS = new String[] {
		"Global",
		"Star",
		"Circle",
		"VonNeumann",
		"SPSO",
		"rSPSO",
		"RegESPSO2",
		"ANPSO",
		"rANPSO",
		"ESPSO",
		"ESPSO2",
	};
	
	/**
	 * Available particle movement models that can be used to determine how the particles
	 * move. To use a new model, add its name to the list and update ListPropertyDescriptor.
	 * Initialisation code is placed in buildModel.<p>
	 * <li>Constriction corresponds to the constriction PSO algorithm.
	 * <li>Gravity_PSO is the algorithm from "Gravity-Based Multimodal Function Optimization".
	 */
	private static final String[] AVAIL_MOVEMENT_MODELS = new String[] {
		"Constriction",
		"GCPSO",
		"Gravity_PSO",
	};
	
	private int particles = 100;
	
	private int variables = 5;

	private int movPeaksNumPeaks = 10;
	
	private double movPeaksSeverity = 1.0;
	
	private boolean movPeaksUseCustomPeakFunc = true;
	
	private double movPeaksCustMaxAmp = 0.0;
	
	private double movPeaksCustMaxFreq = 0.0;

	private double movPeaksCustMinPower = 1.0;
	
	private double movPeaksCustMaxPower = 1.0;
	
	private int movPeaksCERecordFreq = 0;
	
	private String fitnessFuncName = "Moving_Peaks";
	
	private String neighborhoodName = "rSPSO";
	private Schedule schedule = null;
	private DisplaySurface display = null;
	private OpenSequenceGraph particlesOverTime;
	private OpenSequenceGraph limitOverTime;
	private OpenSequenceGraph speciesFoundOptimaOverTime;
	private OpenSequenceGraph foundOptimaOverTime;
	private OpenSequenceGraph movingPeaksMetrics;
	private Plot speciesFitness;
	private Plot peakRepresentation;
	private long lastTickAnnouncement = 0;
	private Swarm swarm;
	/** The model that defines particle movements. */
	protected ConstrictionPSO model;
	private Neighborhood neighborhood;
	private SpeciesClassifier classifier;
	private SpeciesTracker tracker;
	private SpeciesNeighborhoodMonitor monitor;
	
	/** Tracks metrics for Moving Peaks problem. */
	MovingPeaksMetric movPeakMetrics = null;
	
	/** The fitness function in use for this model. */
	private FitnessFunction fitnessFunc;
	
	private FitnessChangeListener fitnessListener;
	
	// Neighborhood menu parameters
	
	/** Number of PSO steps before species start forming. */
	private int anpsoStepsBeforeSpeciesForm = 2;
	/** Radius of species formation. */
	private double spsoRadius = 30;
	/** The number of particles in a species before it will be reclassified. */
	private int spsoPMax = 10;
	/** The closest two peaks must be to each other, before they are identified as the same peak. */
	private double smallestOptimaSeparation = 0.1;
	/**
	 * Desired number of particles per species, used by the particle redistributor of the
	 * ANPSO neighbourhoods.
	 */
	private int anpsoRedistDesiredParticles = 8;
	
	/** The best fitness value found so far. */
	private double bestFitness;
	
	/**
	 * Used to determine if an optimum has been found. If the best known fitness of a species is
	 * <code>requiredFitnessAccuracy</code> of the best fitness known by the swarm, then the species
	 * is said to be on the optima.
	 */
	private double requiredFitnessAccuracy = 0.0001;
	
	private int foundOptima;
	
	private DataRecorder recorder;
	
	private boolean showDisplays = true;
	
	/**
	 * The tick that the model is stopped.
	 */
	private int stopTick = 0;
	
	/**
	 * The evaluation at which the model is stopped. If this is set to zero or less,
	 * the model will never stop based on the number of evaluations.
	 */
	private int stopEvals = 500000;
	
	/**
	 * Stop the model when the number of optima found reaches this number. If this is zero
	 * or less, the number of optima found does not stop the model.
	 */
	private int stopOptima = 0;
	
	private String recordFile = "data.txt";

	/** The number of ticks between each record point. */
	private int recordIntervalTicks = 0;
	/** The number of evaluations between each record point. */
	private int recordIntervalEvals = 0;
	/** Used to keep track of the number of evaluations when the last record was made. */
	private int lastRecordEvals = 0;
	
	/**
	 * Indicates whether SPSO and rSPSO use personal bests or not.
	 */
	private boolean spsoUsePBest = true;
	
	/** Counts the number of evaluations the swarm has done. */
	private EvaluationCounter counter;
	
	private boolean reportFinalEvaluations = false;
	
	// PARAMETERS FOR ESPSO:
	
	private int espsoConversionAge = 3;
	
	private double espsoTargetPopFrac = 0.75;
	
	private int espsoNewSpeciesSize = 8;
	
	private double espsoEpsilon = 0.1;
	
	private String regressionSourceFile = "SalesData.csv";
	
	private String movementModel = "GCPSO";
	
	private int regMaxExcess = 10;
	
	private int humpPeaks = 20;
	
	private double humpPeaksRadius = 0.1;
	
	private boolean humpUseBasis = true;
	
	protected Plot aPlot;
	
	/** 
	 * Creates a new PSOModel. The initial schedule is created here but most of the scheduling is
	 * done in <code>buildSchedule()</code>.
	 */
	public PSOModel() {
		
		// Select a variety of properties to appear as drop down boxes, rather than editable values.
	    
		if (batch == false) {
			ListPropertyDescriptor desc = new ListPropertyDescriptor(
					"FitnessFunction", 
					AVAIL_FITNESS_FUNCS);
		    descriptors.put("FitnessFunction", desc);
		    
		    desc = new ListPropertyDescriptor("Neighborhood", AVAIL_NEIGHBORHOODS);
		    descriptors.put("Neighborhood", desc);
		    
		    desc = new ListPropertyDescriptor("MovementModel", AVAIL_MOVEMENT_MODELS);
		    descriptors.put("MovementModel", desc);
		}
		
		// Create the schedule (it is rebuilt in buildSchedule()).
		schedule = new Schedule(1);
	}
	
	/*
	 * (non-Javadoc)
	 * @see uchicago.src.sim.engine.SimModel#getInitParam()
	 */
	public String[] getInitParam() {
		return PARAMETERS;
	}
	
	/**
	 * Initialises the model and builds the schedule.
	 */
	public void begin() {
		
		foundOptima = 0;
		lastRecordEvals = 0;
		movPeakMetrics = null;
		
		buildModel();
		
		System.out.println("Writing to " + recordFile);
		recorder = new DataRecorder(recordFile, this);
	    recorder.createNumericDataSource("evaluations", this, "getEvaluations");
	    recorder.createNumericDataSource("TotalPopulation", swarm, "getNumParticles");
	    recorder.createNumericDataSource("gBest", this, "getGBest");
	    if (monitor != null && !(fitnessFunc instanceof MovingPeaks)) {
		    recorder.addObjectDataSource("OptimaFound", new DataSource() {
				public Integer execute() {
					return monitor.findSpeciesOnOptima(smallestOptimaSeparation).size();
				}});
	    }
	    if (fitnessFunc instanceof MovingPeaks) {
		    movPeakMetrics = new MovingPeaksMetric(swarm, (MovingPeaks)fitnessFunc);
		    movPeakMetrics.setUseFitness(false);
		    recorder.createNumericDataSource("movpeak Evals", fitnessFunc, "get_number_of_evals");
		    recorder.createNumericDataSource("OfflineError", movPeakMetrics, "getOfflineError");
		    recorder.createNumericDataSource("OfflineDistError", movPeakMetrics, "getOfflineDistanceError");
		    recorder.createNumericDataSource("PCP", movPeakMetrics, "getPCP");
		    recorder.createNumericDataSource("BKPE Distance", movPeakMetrics, "getBKPE");
		    movPeakMetrics = new MovingPeaksMetric(swarm, (MovingPeaks)fitnessFunc);
		    movPeakMetrics.setUseFitness(true);
		    recorder.createNumericDataSource("BKPE Fitness", movPeakMetrics, "getBKPE");
		    // Special record of current error if record frequency for this parameter is set
		    if (movPeaksCERecordFreq > 0) {
		    	final MovingPeaks peaks = (MovingPeaks)fitnessFunc;
		    	if (getController().getRunCount() == 1) {
			    	try {
						FileWriter writer = new FileWriter("CE_" + recordFile, false);
						StringBuffer strbuf = new StringBuffer("run");
						for (int i=0; i<peaks.getChangeFrequency(); i+= movPeaksCERecordFreq) {
							strbuf.append(",");
							strbuf.append(i);
						}
						strbuf.append("\n");
						writer.append(strbuf.toString());
						writer.close();
					} catch (IOException ioe) {
						throw new RuntimeException(ioe);
					}
		    	}
		    	
		    	if (peaks.getChangeFrequency() % movPeaksCERecordFreq != 0) {
		    		throw new IllegalArgumentException("Peak change frequency must be" +
		    				"a multiple of movPeaksCERecordFreq");
		    	}
		    	peaks.getEvalObservable().addObserver(new Observer() {
					public void update(Observable o, Object arg) {
						int numEvals = peaks.get_number_of_evals();
						if (stopEvals > 0 && numEvals > stopEvals) {
							return;
						}
						if (numEvals % movPeaksCERecordFreq == 0) {
							movPeakMetrics.recordCurrentError();
						}
					}
		    	});
		    }
	    }
		buildSchedule();
		
		if (showDisplays) {
			buildDisplay();
		
			if (particlesOverTime != null) {
				particlesOverTime.display();
			}
			if (foundOptimaOverTime != null) {
				foundOptimaOverTime.display();
			}
			if (movingPeaksMetrics != null) {
				movingPeaksMetrics.display();
			}
			if (limitOverTime != null) {
				limitOverTime.display();
			}
			if (speciesFoundOptimaOverTime != null) {
				speciesFoundOptimaOverTime.display();
			}
			if (display != null) {
				display.display();
			}
			if (aPlot != null) {
				aPlot.display();
			}
		}
	}
	
	public void stop() {
		recorder.record();
		
		if (movPeakMetrics != null && movPeaksCERecordFreq > 0) {
			StringBuffer strbuf = new StringBuffer();
			strbuf.append(getController().getRunCount());
			MovingPeaks peaks = (MovingPeaks)fitnessFunc;
			for (double currError : movPeakMetrics.getCurrentErrorHistory()) {
				strbuf.append(",");
				strbuf.append(currError);
			}
			strbuf.append("\n");
			try {
				FileWriter writer = new FileWriter("CE_" + recordFile, true);
				writer.append(strbuf.toString());
				writer.close();
			} catch (IOException ioe) {
				throw new RuntimeException(ioe);
			}
		}
		super.stop();
	}
	
	public int getMovPeaksNumPeaks() {
		return movPeaksNumPeaks;
	}

	public void setMovPeaksNumPeaks(int movPeaksNumPeaks) {
		this.movPeaksNumPeaks = movPeaksNumPeaks;
	}

	public int getRegMaxExcess() {
		return regMaxExcess;
	}

	public void setRegMaxExcess(int regMaxExcess) {
		this.regMaxExcess = regMaxExcess;
	}

	public int getMovPeaksCERecordFreq() {
		return movPeaksCERecordFreq;
	}

	public void setMovPeaksCERecordFreq(int movPeaksCERecordFreq) {
		this.movPeaksCERecordFreq = movPeaksCERecordFreq;
	}

	public double getMovPeaksCustMaxAmp() {
		return movPeaksCustMaxAmp;
	}

	public void setMovPeaksCustMaxAmp(double movPeaksCustMaxAmp) {
		this.movPeaksCustMaxAmp = movPeaksCustMaxAmp;
	}

	public double getMovPeaksCustMaxFreq() {
		return movPeaksCustMaxFreq;
	}

	public void setMovPeaksCustMaxFreq(double movPeaksCustMaxFreq) {
		this.movPeaksCustMaxFreq = movPeaksCustMaxFreq;
	}

	public double getMovPeaksCustMinPower() {
		return movPeaksCustMinPower;
	}

	public void setMovPeaksCustMinPower(double movPeaksCustMinPower) {
		this.movPeaksCustMinPower = movPeaksCustMinPower;
	}

	public double getMovPeaksCustMaxPower() {
		return movPeaksCustMaxPower;
	}

	public void setMovPeaksCustMaxPower(double movPeaksMaxPower) {
		this.movPeaksCustMaxPower = movPeaksMaxPower;
	}

	public boolean isMovPeaksUseCustomPeakFunc() {
		return movPeaksUseCustomPeakFunc;
	}

	public void setMovPeaksUseCustomPeakFunc(boolean movPeaksUseCustomPeakFunc) {
		this.movPeaksUseCustomPeakFunc = movPeaksUseCustomPeakFunc;
	}

	public double getMovPeaksSeverity() {
		return movPeaksSeverity;
	}

	public void setMovPeaksSeverity(double movPeaksSeverity) {
		this.movPeaksSeverity = movPeaksSeverity;
	}

	public int getSpsoPMax() {
		return spsoPMax;
	}

	public void setSpsoPMax(int spsoPMax) {
		this.spsoPMax = spsoPMax;
	}
	
	public void buildModel() {
		
		// Create the uniform random distribution
	    Random.createUniform();
	    
		swarm = new Swarm();
		swarm.setMinParticles(particles);
		fitnessFunc = createFitnessFunction();
		
		// Wrap fitness function in a counter (these are used to stop the model after the
		// required number of evaluations).
		counter = new EvaluationCounter(fitnessFunc);
		
		if (fitnessFunc instanceof MovingPeaks) {
			fitnessListener = new FitnessChangeListener(swarm, counter);
		}
		
		neighborhood = createNeighborhood();
		
		// Species neighbourhoods are only monitored for problems with fewer than 32 variables.
		if (neighborhood instanceof SpeciesNeighborhood) {
			if (fitnessFunc.getNumVariables() < 32) {
				monitor = new SpeciesNeighborhoodMonitor(swarm, (SpeciesNeighborhood)neighborhood);
				monitor.setRequiredFitnessAccuracy(requiredFitnessAccuracy);
				if (fitnessFuncName.equalsIgnoreCase("Humps")) {
					monitor.setOptimalFitness(1);
				}
			}  else {
				monitor = null;
			}
			
			if (neighborhoodName.toLowerCase().contains("anpso")) {
				System.out.println("Using redistrib");
				ParticleRedistributor redistrib = new ParticleRedistributor(swarm, 
						(SpeciesNeighborhood)neighborhood, anpsoRedistDesiredParticles);
				swarm.addSwarmListener(redistrib);
			}
		} else {
			monitor = null;
		}
		
		if (movementModel.equals("Constriction")) {
			swarm.setDefaultMovementModel(new ConstrictionPSO(swarm, neighborhood));
		} else if (movementModel.equals("Gravity_PSO")) {
			swarm.setDefaultMovementModel(new GravityPSO(swarm));
		} else if (movementModel.equals("GCPSO")) {
			swarm.setDefaultMovementModel(new GCPSO(swarm, neighborhood));
		}
		
		swarm.addFitnessFunction(counter);
		swarm.addParticles(getParticles());
		
		if (fitnessFunc instanceof MovingPeaks) {
			swarm.addSwarmListener(fitnessListener);
		}
	}
	
	public void buildSchedule() {
		/*
		 * Tick the model every step, write the recorded data at the end, and stop at
		 * stopTick if it is set.
		 */
		
		schedule = new Schedule(1);
		schedule.scheduleActionBeginning(0, new TickListener());
		schedule.scheduleActionAtEnd(recorder, "writeToFile");
		if (stopTick > 0) {
			schedule.scheduleActionAt(stopTick, this, "stop", ScheduleBase.LAST);
		}
	}
	
	public void buildDisplay() {
		
		if (!showDisplays) {
			return;
		}
		
		// Create the display (this is shown via begin(), above).
		display = new DisplaySurface(this, "Swarm");
		
		// Must register the display before use - this has to occur before the
		// swarm display and neighborhood display.
		registerDisplaySurface("Main", display);
		
		particlesOverTime = new OpenSequenceGraph("Particles", this);
		particlesOverTime.setAxisTitles("Time", "Particles");
		particlesOverTime.addSequence("Particles", new Sequence() {
			public double getSValue() {
				return swarm.getNumParticles();
			}});
		if (neighborhood instanceof SpeciesNeighborhood) {
			particlesOverTime.addSequence("Unspecied particles", new Sequence() {
				public double getSValue() {
					return getNumUnspeciedParticles();
				}});
		}
		
		if (monitor != null) {
			foundOptimaOverTime = new OpenSequenceGraph("Optima found", this);
			foundOptimaOverTime.setAxisTitles("Time", "Optima");
			foundOptimaOverTime.addSequence("Optima found", new Sequence() {
				public double getSValue() {
					return getNumOptimaFound();
				}});
			
			speciesFoundOptimaOverTime = new OpenSequenceGraph("Species", this);
			speciesFoundOptimaOverTime.setAxisTitles("Time", "Species");
			speciesFoundOptimaOverTime.addSequence("Species", new Sequence() {
				public double getSValue() {
					return ((SpeciesNeighborhood)neighborhood).getAllSpecies().size();
				}});
			speciesFoundOptimaOverTime.addSequence("Species on an optimum", new Sequence() {
				public double getSValue() {
					return monitor.findSpeciesOnOptima(-1).size();
				}});
			
			speciesFitness = new Plot("Species fitness", this);
			speciesFitness.setAxisTitles("Best fitness", "Species rank");
			speciesFitness.setConnected(false);
			speciesFitness.addLegend(0, "On an optimum", Color.GREEN);
			speciesFitness.addLegend(1, "Not on an optimum", Color.RED);
			speciesFitness.display();
		}
		
		if (neighborhoodName.toLowerCase().contains("anpso")) {
			limitOverTime = new OpenSequenceGraph("ANPSO limit", this);
			limitOverTime.setAxisTitles("Time", "Distance");
			limitOverTime.addSequence("Limit", new Sequence() {
				public double getSValue() {
					return ANPSO.calculateAvgClosestDistance(swarm.getParticles());
				}});
		}
		
		if (fitnessFunc instanceof MovingPeaks) {
			int numPeaks = ((MovingPeaks)fitnessFunc).getNumPeaks();
			double diag = Math.sqrt(fitnessFunc.getPreferredRanges()[0].getSize() *
					fitnessFunc.getPreferredRanges()[0].getSize() * numPeaks);
			
			peakRepresentation = new Plot("Particles on each peak", this);
			peakRepresentation.setAxisTitles("Distance from peak", "Peak number");
			peakRepresentation.setYRange(0, numPeaks+1);
			peakRepresentation.setXRange(0, 10);
			peakRepresentation.setYIncrement(1);
			peakRepresentation.setConnected(false);
			peakRepresentation.addLegend(0, "Particle", Color.BLACK);
			peakRepresentation.addLegend(1, "Particle", Color.RED);
			peakRepresentation.addLegend(2, "Hidden peak", Color.GRAY);
			peakRepresentation.display();
			
			final MovingPeaksMetric metrics = new MovingPeaksMetric(swarm, (MovingPeaks)fitnessFunc);
			movingPeaksMetrics = new OpenSequenceGraph("Moving Peaks Metrics", this);
			movingPeaksMetrics.setAxisTitles("Time", "Value");
			movingPeaksMetrics.addSequence("Offline error", new Sequence() {
				public double getSValue() {
					if (swarm.getCurrTick() % 10 == 0) {
						System.out.print("Tick " + swarm.getCurrTick() + ": ");
						System.out.print(" Current: " + metrics.getCurrentError());
						System.out.print(" Offline: " + metrics.getOfflineError());
						System.out.print(" Peak cover: " + metrics.getPCP());
						System.out.println(" BKPE: " + metrics.getBKPE());
					}
					return metrics.getOfflineError();
				}});
			movingPeaksMetrics.addSequence("Offline distance error", new Sequence() {
				public double getSValue() {
					return metrics.getOfflineDistanceError();
				}});
			movingPeaksMetrics.addSequence("BKPE", new Sequence() {
				public double getSValue() {
					return metrics.getBKPE();
				}});
			movingPeaksMetrics.addSequence("PCP", new Sequence() {
				public double getSValue() {
					return 100 * metrics.getPCP();
				}});
			movingPeaksMetrics.addSequence("Current BKPE", new Sequence() {
				public double getSValue() {
					double value = metrics.getCurrError(metrics.getBestKnownPeak());
					if (value == MovingPeaks.NO_PARTICLES) {
						return -1;
					} else {
						return value;
					}
				}});
			movingPeaksMetrics.addSequence("Current Error", new Sequence() {
				public double getSValue() {
					return metrics.getCurrentError();
				}});
		}
		
		// Only display swarm on 2 dimensional problems. The fitness is displayed on these
		// displays.
		if (swarm.getNumVariables() == 2) {
			SwarmDisplay2D swarmDisplay = new SwarmDisplay2D(swarm);
			if (neighborhood instanceof StarNeighborhood) {
				swarmDisplay.setParticleColor(((StarNeighborhood)neighborhood).getFocalParticle(), 
						Color.RED);
			}
			FitnessDisplay2D fitnessDisplay = new FitnessDisplay2D(swarm, display);
			display.addDisplayableProbeable(fitnessDisplay, "Fitness");
			if (neighborhood != null) {
				NeighborhoodDisplay2D neighborhoodDisplay = new NeighborhoodDisplay2D(swarm, neighborhood);
				display.addDisplayable(neighborhoodDisplay, "Neighbourhoods");
			}
			display.addDisplayableProbeable(swarmDisplay, "Swarm");
			addSimEventListener(display);
			if (monitor != null) {
				monitor.setDisplay(swarmDisplay);
			}
			if (classifier instanceof ESPSO) {
				LabelDisplay labelDisplay = new LabelDisplay(swarm);
				((ESPSO)classifier).setLabelDisplay(labelDisplay);
				display.addDisplayable(labelDisplay, "Labels");
			}
			if (classifier instanceof SPSO) {
				display.addDisplayable(new SpeciesAgeDisplay(swarm, (SpeciesNeighborhood)neighborhood, 
						(SPSO)classifier), "Species ages");
			}
			if (neighborhood instanceof SpeciesNeighborhood) {
				display.addDisplayable(new SpeciesDisplay2D(tracker, swarmDisplay), "Species");
			}
		} else {
			display = null;
		}
		
		if (fitnessFunc instanceof MovingPeaks) {
			aPlot = new Plot("Decision space plot");
			aPlot.addLegend(1, "Seed", Color.RED, 1);
			aPlot.addLegend(2, "Peak", Color.BLUE, 2);
			aPlot.addLegend(3, "Maximum Peak", Color.GREEN, 1);
			aPlot.addLegend(4, "Quantum", Color.BLACK, 5);
		    aPlot.clear(0);
		    
		    aPlot.setConnected(false);
		    
		    for (Particle p : swarm.getParticles()) {
		    	aPlot.plotPoint(p.getLocation()[0], p.getLocation()[1], 0);
		    }
			aPlot.fillPlot();

			aPlot.updateGraph();
		}
	}
	
	public int getNumUnspeciedParticles() {
		SpeciesNeighborhood sNeighborhood = (SpeciesNeighborhood)neighborhood;
		List<Particle> unspeciedParticles = new ArrayList<Particle>(swarm.getParticles());
		for (Species species : sNeighborhood.getAllSpecies()) {
			for (Particle p : species.getParticles()) {
				unspeciedParticles.remove(p);
			}
		}
		return unspeciedParticles.size();
	}
	
	/*
	 * (non-Javadoc)
	 * @see uchicago.src.sim.engine.SimModel#setup()
	 */
	public void setup() {
		if (display != null) {
			display.dispose();
		}
		if (particlesOverTime != null) {
			particlesOverTime.dispose();
		}
		if (foundOptimaOverTime != null) {
			foundOptimaOverTime.dispose();
		}
		if (limitOverTime != null) {
			limitOverTime.dispose();
		}
		if (speciesFoundOptimaOverTime != null) {
			speciesFoundOptimaOverTime.dispose();
		}
		if (peakRepresentation != null) {
			peakRepresentation.dispose();
		}
		if (movingPeaksMetrics != null) {
			movingPeaksMetrics.dispose();
		}
		if (speciesFitness != null) {
			speciesFitness.dispose();
		}
		if (aPlot != null) {
			aPlot.dispose();
		}
		
		display = null;
		particlesOverTime = null;
		foundOptimaOverTime = null;
		limitOverTime = null;
		speciesFoundOptimaOverTime = null;
		peakRepresentation = null;
		movingPeaksMetrics = null;
		speciesFitness = null;
		aPlot = null;
	}
	
	public int getNumOptimaFound() {
		return foundOptima;
	}
	
	public double getGBest() {
		return bestFitness;
	}
	
	public Schedule getSchedule() {
		return schedule;
	}

	public String getName() {
		return "Particle Swarm Model";
	}
	
	public int getParticles() {
		return particles;
	}

	public void setParticles(int numParticles) {
		this.particles = numParticles;
	}

	public void setMovementModel(String movementModel) {
		this.movementModel = movementModel;
	}
	
	public String getMovementModel() {
		return movementModel;
	}
	
	/**
	 * Returns the particle that currently has the best fitness position in the swarm.
	 * @return the particle with the best fitness
	 */
	public Particle getBestParticle() {
		ArrayList<Particle> particles = new ArrayList<Particle>();
		particles.addAll(swarm.getParticles());
		Collections.sort(particles, new FitnessComparator(true));
		return particles.get(particles.size()-1);
	}
	
	public void setRegressionDataFile(String filename) {
		regressionSourceFile = filename;
	}
	
	public String getRegressionDataFile() {
		return regressionSourceFile;
	}
	
	public double getSmallestOptimaSeparation() {
		return smallestOptimaSeparation;
	}
	
	public void setSmallestOptimaSeparation(double closestOptimaDistance) {
		this.smallestOptimaSeparation = closestOptimaDistance;
	}
	
	public String getFitnessFunction() {
		return fitnessFuncName;
	}

	public void setFitnessFunction(String fitnessFuncName) {
		this.fitnessFuncName = fitnessFuncName;
	}

	public String getNeighborhood() {
		return neighborhoodName;
	}

	public void setNeighborhood(String neighborhoodName) {
		this.neighborhoodName = neighborhoodName;
	}

	public int getVariables() {
		return variables;
	}

	public void setVariables(int variables) {
		this.variables = variables;
	}

	public boolean isShowDisplays() {
		return showDisplays;
	}

	public void setShowDisplays(boolean showDisplays) {
		this.showDisplays = showDisplays;
	}

	public int getStopTick() {
		return stopTick;
	}

	public void setStopTick(int stopTick) {
		this.stopTick = stopTick;
	}

	public int getStopEvals() {
		return stopEvals;
	}

	public void setStopEvals(int stopEvals) {
		this.stopEvals = stopEvals;
	}

	public int getEvaluations() {
		return counter.getEvaluations();
	}

	public String getRecordFile() {
		return recordFile;
	}

	public void setRecordFile(String recordFile) {
		this.recordFile = recordFile;
	}
	
	public boolean isSpsoUsePBest() {
		return spsoUsePBest;
	}

	public void setSpsoUsePBest(boolean usePBest) {
		this.spsoUsePBest = usePBest;
	}
	
	public int getHumpPeaks() {
		return humpPeaks;
	}

	public void setHumpPeaks(int humpPeaks) {
		this.humpPeaks = humpPeaks;
	}

	public double getHumpPeaksRadius() {
		return humpPeaksRadius;
	}

	public void setHumpPeaksRadius(double humpPeakRadius) {
		this.humpPeaksRadius = humpPeakRadius;
	}
	
	public boolean isHumpUseBasis() {
		return humpUseBasis;
	}

	public void setHumpUseBasis(boolean humpUseBasis) {
		this.humpUseBasis = humpUseBasis;
	}
	
	/**
	 * @return the espsoConversionAge
	 */
	public int getEspsoConversionAge() {
		return espsoConversionAge;
	}

	/**
	 * @param espsoConversionAge
	 *            the espsoConversionAge to set
	 */
	public void setEspsoConversionAge(int espsoConversionAge) {
		this.espsoConversionAge = espsoConversionAge;
	}
	
	/**
	 * @return the espsoNewSpeciesSize
	 */
	public int getEspsoNewSpeciesSize() {
		return espsoNewSpeciesSize;
	}
	
	/**
	 * @param espsoNewSpeciesSize
	 *            the espsoNewSpeciesSize to set
	 */
	public void setEspsoNewSpeciesSize(int espsoNewSpeciesSize) {
		this.espsoNewSpeciesSize = espsoNewSpeciesSize;
	}
	
	/**
	 * @return the espsoTargetPopFrac
	 */
	public double getEspsoTargetPopFrac() {
		return espsoTargetPopFrac;
	}
	
	/**
	 * @param espsoTargetPopFrac
	 *            the espsoTargetPopFrac to set
	 */
	public void setEspsoTargetPopFrac(double espsoTargetPopFrac) {
		this.espsoTargetPopFrac = espsoTargetPopFrac;
	}
	
	public double getEspsoEpsilon() {
		return espsoEpsilon;
	}

	public void setEspsoEpsilon(double espsoEpsilon) {
		this.espsoEpsilon = espsoEpsilon;
	}
	
	/**
	 * This is called by the schedule, each time step of the model. It updates the swarm, allowing
	 * it to perform one step. It then updates the various graphs of swarm states.
	 */
	protected void tick() {
		if (neighborhood instanceof SpeciesNeighborhood && 
				recordIntervalTicks > 0 && swarm.getCurrTick()%recordIntervalTicks == 0) {
			try {
				StringBuffer filename = new StringBuffer(recordFile);
				filename.append(getFitnessFunction());
				filename.append("-");
				filename.append(getVariables());
				filename.append("D_");
				filename.append(getNeighborhood());
				filename.append(".csv");
				PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(new File(
						filename.toString()), true)));
				writer.print(swarm.getCurrTick() + ", ");
				writer.print(ANPSO.calculateAvgClosestDistance(swarm.getParticles()));
				ArrayList<Particle> seeds = new ArrayList<Particle>();
				FitnessComparator comparator = new FitnessComparator(true);
				// Problems with 32 or more variables have no monitor, so no optima to list
				if (monitor != null) {
					for (Set<Particle> species : monitor.findSpeciesOnOptima(smallestOptimaSeparation)) {
						seeds.add(Collections.max(species, comparator));
					}
				}
				Collections.sort(seeds, comparator);
				Collections.reverse(seeds);
				for (int i=0; i<seeds.size(); i++) {
					writer.print(", " + seeds.get(i).getPersonalBestFitness()[0]);
				}
				writer.println();
				writer.close();
			} catch (IOException e) {
				// Error writing ignored
			}
		}
		
		swarm.step();
		
		if (fitnessFunc instanceof KnapsackProblem) {
			System.out.println("---");
			int bestFitness = (int)Collections.max(swarm.getParticles(), 
					new FitnessComparator(true)).getPersonalBestFitness()[0];
			List<Double> items = new ArrayList<Double>();
			System.out.println("Best fitness: " + bestFitness);
			for (Particle p : swarm.getParticles()) {
				double d = p.getPersonalBestFitness()[0];
			}
		}
		
		if (showDisplays) {
			updateGraphs();
		
			if (display != null) {
				if (monitor != null) {
					monitor.updateDisplay();
				}
				display.updateDisplay();
			}
		}
		
		// Sort the particles so the best particle is the last particle in the list
		ArrayList<Particle> sortedParticles = new ArrayList<Particle>(swarm.getParticles());
		Collections.sort(sortedParticles, new FitnessComparator(true));
		Particle best = sortedParticles.get(sortedParticles.size()-1);
		bestFitness = best.getPersonalBestFitness()[0];
		if (monitor != null) {
			// Calculate how many peaks this population has found
			foundOptima = monitor.findSpeciesOnOptima(smallestOptimaSeparation).size();
		}
		
		boolean optimaStop = stopOptima > 0 && foundOptima >= stopOptima;
		if (optimaStop) {
			stop();
		}
		
		if ((recordIntervalTicks > 0 && swarm.getCurrTick() % recordIntervalTicks == 0) ||
				(recordIntervalEvals > 0 &&
						(counter.getEvaluations()/recordIntervalEvals != 
						lastRecordEvals/recordIntervalEvals))) {
			recorder.record();
			recorder.writeToFile();
			lastRecordEvals = counter.getEvaluations();
		}
		
		if (fitnessFunc instanceof GraphingRegressionEvaluator) {
			((GraphingRegressionEvaluator)fitnessFunc).updateGraph();
		}
		
		if (!optimaStop && stopEvals > 0 && counter.getEvaluations() >= stopEvals) {
			stop();
		}
	}
	
	protected void updateGraphs() {
		if (particlesOverTime != null) {
			particlesOverTime.step();
		}
		if (foundOptimaOverTime != null) {
			foundOptimaOverTime.step();
		}
		if (limitOverTime != null) {
			limitOverTime.step();
		}
		if (speciesFoundOptimaOverTime != null) {
			speciesFoundOptimaOverTime.step();
		}
		if (peakRepresentation != null) {
			peakRepresentation.clear(0);
			peakRepresentation.clear(1);
			peakRepresentation.clear(2);
			double[][] peakLocations = ((MovingPeaks)fitnessFunc).getPeakPositions();
			double[] peakHeights = ((MovingPeaks)fitnessFunc).getPeakHeights();
			int tallestPeak = 0;
			for (int i=1; i<peakHeights.length; i++) {
				if (peakHeights[i] > peakHeights[tallestPeak]) {
					tallestPeak = i;
				}
			}
			for (Particle p : swarm.getParticles()) {
				int closest = ((MovingPeaks)fitnessFunc).getPeakAt(p.getPersonalBestLocation());
				double dist = VectorMath.length(VectorMath.subtract(peakLocations[closest], 
						new double[][]{p.getPersonalBestLocation()}));
				int plotNum = closest==tallestPeak ? 1 : 0;
				peakRepresentation.plotPoint(dist, closest+1, plotNum);
			}
			for (int i=0; i<((MovingPeaks)fitnessFunc).getNumPeaks(); i++) {
				if (((MovingPeaks)fitnessFunc).isPeakHidden(i)) {
					peakRepresentation.plotPoint(0, i+1, 2);
				}
			}
			peakRepresentation.updateGraph();
		}
		if (movingPeaksMetrics != null) {
			movingPeaksMetrics.step();
		}
		if (speciesFitness != null) {
			SpeciesNeighborhood speciesModel = (SpeciesNeighborhood)neighborhood;
			speciesFitness.clear(0);
			speciesFitness.clear(1);
			List<Species> species = speciesModel.getAllSpecies();
			if (species.size() > 0) {
				double[] fitnesses = new double[species.size()];
				double minFitness = Double.MAX_VALUE;
				double maxFitness = Double.MIN_VALUE;
				int speciesNum = 0;
				for (Species currSpecies : species) {
					Particle best = Collections.max(
							currSpecies.getParticles(), 
							new FitnessComparator(true));
					double fitness = best.getPersonalBestFitness()[0];
					fitnesses[speciesNum++] = fitness;
					if (fitness > maxFitness) {
						maxFitness = fitness;
					}
					if (fitness < minFitness) {
						minFitness = fitness;
					}
				}
				Arrays.sort(fitnesses);
				
				for (speciesNum=1; speciesNum<=fitnesses.length; speciesNum++) {
					int plotID = 0;
					double fitness = fitnesses[fitnesses.length-speciesNum];
					if ((bestFitness - fitness) > monitor.getRequiredFitnessAccuracy()) {
						plotID = 1;
					}
					speciesFitness.plotPoint(fitness, speciesNum, plotID);
				}
				if (minFitness == maxFitness) {
					minFitness -= 1;
					maxFitness += 1;
				}
				double[] xRange = speciesFitness.getXRange();
				if (xRange[0] != Double.MIN_VALUE || xRange[1] != Double.MAX_VALUE) {
					if (xRange[0] < minFitness) {
						minFitness = xRange[0];
					}
					if (xRange[1] > maxFitness) {
						maxFitness = xRange[1];
					}
				}
				speciesFitness.setXRange(minFitness, maxFitness);
				if (fitnesses.length > speciesFitness.getYRange()[1]) {
					speciesFitness.setYRange(0.0, fitnesses.length);
				}
				speciesFitness.step();
			}
		}
		if (aPlot != null) {
			aPlot.clear(0);
			aPlot.clear(1);
			aPlot.clear(2);
			aPlot.clear(3);
			aPlot.clear(4);
			
			aPlot.setConnected(false);

		    for (Particle p : swarm.getParticles()) {
		    	aPlot.plotPoint(p.getLocation()[0], p.getLocation()[1], 0);
		    }
		    
		    if (tracker != null) {
		    	for (Species species : tracker.getAllSpecies()) {
		    		aPlot.plotPoint(species.getSeed()[0], species.getSeed()[1], 1);
		    	}
		    }
		    
		    aPlot.setConnected(true);
			
			int maxPosition = ((MovingPeaks) fitnessFunc).getMaximumPeak();
			
			double positions[][] = ((MovingPeaks)fitnessFunc).getPeakPositions();
			
			for(int i = 0; i < ((MovingPeaks)fitnessFunc).getNumPeaks(); i++) {
			    for(int j = 0; j < 2; j++, j++) {
			    	aPlot.plotPoint(positions[i][j], positions[i][j+1], 2);	
			    }
			}
			
			aPlot.setConnected(false);
			
			for(int i = 0; i < ((MovingPeaks)fitnessFunc).getNumPeaks(); i++) {
				if(i == maxPosition) {
					for(int j = 0; j < 2; j++, j++) {
						aPlot.plotPoint(positions[i][j], positions[i][j+1], 3);	
						
					}
				}
			}

			aPlot.fillPlot();

			aPlot.updateGraph();
		}
	}
	
	/**
	 * Starts the model. If a parameter file is given, the model is run in batch with it.
	 * @param args the optional parameter file
	 */
	public static void main(String[] args) {
		// Check if GUI can be launched
		batch = args.length > 0;
		// Read in the file to load parameters
		String parameterFile = "";
		if (args.length > 0) {
			parameterFile = args[0];
		}
		// Create model and load parameters
		SimInit init = new SimInit();
        PSOModel model = new PSOModel();
        if (parameterFile.length() > 0) {
        	model.recordFile = new File(parameterFile + ".csv").getName();
        }
        init.loadModel(model, parameterFile, batch);
	}
	
	/** Updates the model whenever it is called from the schedule. */
	protected class TickListener extends BasicAction {
		public void execute() {
			tick();
		}
	}
	
	public double getRequiredFitnessAccuracy() {
		return requiredFitnessAccuracy;
	}

	public void setRequiredFitnessAccuracy(double requiredFitnessAccuracy) {
		this.requiredFitnessAccuracy = requiredFitnessAccuracy;
	}

	public double getSpsoRadius() {
		return spsoRadius;
	}
	
	public void setSpsoRadius(double radius) {
		spsoRadius = radius;
	}
	
	public int getRecordIntervalTicks() {
		return recordIntervalTicks;
	}

	public void setRecordIntervalTicks(int recordInterval) {
		this.recordIntervalTicks = recordInterval;
	}
	
	public int getRecordIntervalEvals() {
		return recordIntervalEvals;
	}

	public void setRecordIntervalEvals(int recordIntervalEvals) {
		this.recordIntervalEvals = recordIntervalEvals;
	}
	
	public int getAnpsoRedistDesiredParticles() {
		return anpsoRedistDesiredParticles;
	}

	public void setAnpsoRedistDesiredParticles(int anpsoRedistDesiredParticles) {
		this.anpsoRedistDesiredParticles = anpsoRedistDesiredParticles;
	}

	public int getAnpsoStepsBeforeSpeciesForm() {
		return anpsoStepsBeforeSpeciesForm;
	}

	public void setAnpsoStepsBeforeSpeciesForm(int stepsBeforeSpecies) {
		this.anpsoStepsBeforeSpeciesForm = stepsBeforeSpecies;
	}
	
	public int getStopOptima() {
		return stopOptima;
	}

	public void setStopOptima(int stopOptima) {
		this.stopOptima = stopOptima;
	}
	
	private FitnessFunction createFitnessFunction() {
		if (fitnessFuncName.equalsIgnoreCase("DeJong_F1")) {
			return new DeJongF1(variables);
		}
		if (fitnessFuncName.equalsIgnoreCase("DeJong_F2")) {
			return new DeJongF2();
		}
		if (fitnessFuncName.equalsIgnoreCase("DeJong_F3")) {
			return new DeJongF3(variables);
		}
		if (fitnessFuncName.equalsIgnoreCase("DeJong_F4")) {
			return new DeJongF4(variables);
		}
		if (fitnessFuncName.equalsIgnoreCase("DeJong_F5")) {
			return new DeJongF5();
		}
		if (fitnessFuncName.equalsIgnoreCase("Rastrigin")) {
			return new Rastrigin(variables);
		}
		if (fitnessFuncName.equalsIgnoreCase("Himmelblau")) {
			return new Himmelblau();
		}
		if (fitnessFuncName.equalsIgnoreCase("Shubert")) {
			return new Shubert(variables);
		}
		if (fitnessFuncName.equalsIgnoreCase("Debs_First")) {
			return new DebsFirstFunction();
		}
		if (fitnessFuncName.equalsIgnoreCase("Six_Hump_Camel_Back")) {
			return new SixHumpCamelBack();
		}
		if (fitnessFuncName.equalsIgnoreCase("Brainin_RCOS")) {
			return new BraininRCOS();
		}
		if (fitnessFuncName.equalsIgnoreCase("Knapsack")) {
			KnapsackProblem knapsack = new KnapsackProblem(100);
			knapsack.setMaxItems(100);
			return knapsack;
		}
		if (fitnessFuncName.equalsIgnoreCase("Moving_Peaks")) {
			MovingPeaks peaks = new MovingPeaks(movPeaksNumPeaks, variables);
			if (movPeaksUseCustomPeakFunc) {
				peaks.setPeakFunction(new Peak_Function_Custom(movPeaksCustMinPower, 
						movPeaksCustMaxPower, movPeaksCustMaxFreq, movPeaksCustMaxAmp));
			}
			peaks.setSeverity(movPeaksSeverity);
			return peaks;
		}
		if (fitnessFuncName.equalsIgnoreCase("SigmoidRegression")) {
			try {
				CSVSource source = new CSVSource(new File(regressionSourceFile));
				Regression regression = new SigmoidRegression();
				if (showDisplays) {
					return new GraphingRegressionEvaluator(regression, source, this);
				} else {
					return new RegressionEvaluator(regression, source);
				}
			} catch (IOException ioe) {
				throw new RuntimeException(ioe);
			}
		}
		if (fitnessFuncName.equalsIgnoreCase("Humps")) {
			HumpProblem hp = new HumpProblem(variables, humpPeaks, 
					humpPeaksRadius, 1, 1);
			hp.setUseBasisFunction(humpUseBasis);
			return hp;
		}
		return null;
	}
	
	private Neighborhood createNeighborhood() {
		return createNeighborhood(neighborhoodName);
	}
	
	/**
	 * Creates the neighbourhood using a particular name. The allowed names are shown in the
	 * allowed neighbourhood names, but some alternative names are also accepted:
	 * <li>The alternative ANPSO name is "LinkingSpecies".
	 * <li>The alternative SPSO name is "RadiusSpecies".
	 * <li>The alternative rSPSO name is "RegSPSO".
	 * @param name the name of the neighborhood to create. Takes a valid options from
	 *  AVAIL_NEIGHBORHOODS or three known variations for the ANPSO and SPSO models.
	 * @return the created neighbourhood, or null if the name is not recognised
	 */
	private Neighborhood createNeighborhood(String name) {
		// Change to the latest name version, so other comparisons aren't made
		// against all name variations
		if (name.equalsIgnoreCase("LinkingSpecies")) {
			name = "ANPSO";
		} else if (name.equalsIgnoreCase("RadiusSpecies")) {
			name = "SPSO";
		} else if (name.equalsIgnoreCase("RegSPSO")) {
			name = "rSPSO";
		}
		
		// Only species neighbourhoods set a classifier and a tracker.
		classifier = null;
		tracker = null;
		
		// Create the neighborhood
		if (name.equalsIgnoreCase("Star")) {
			return new StarNeighborhood();
		}
		if (name.equalsIgnoreCase("Global")) {
			return new GlobalNeighborhood();
		}
		if (name.equalsIgnoreCase("Circle")) {
			return new CircleNeighborhood(2);
		}
		if (name.equalsIgnoreCase("VonNeumann")) {
			return new VonNeumannNeighborhood();
		}

		if (name.indexOf("Species") == -1 && name.indexOf("SPSO") == -1 && 
				name.indexOf("ANPSO") == -1) {
			return null;
		}
		if (name.equalsIgnoreCase("ANPSO")) {
			classifier = new ANPSO(anpsoStepsBeforeSpeciesForm);
		} else if (name.equalsIgnoreCase("rANPSO")) {
			ANPSO anpso = new ANPSO(anpsoStepsBeforeSpeciesForm);
			classifier = new RegressionHeuristic(anpso, swarm, spsoRadius, fitnessListener);
			((RegressionHeuristic)classifier).setMaxExcessPoints(regMaxExcess);
		} else if (name.equalsIgnoreCase("SPSO")) {
			classifier = new SPSO(spsoRadius, spsoUsePBest);
			((SPSO)classifier).setPMax(spsoPMax);
		} else if (name.equalsIgnoreCase("rSPSO")) {
			SPSO spso = new SPSO(spsoRadius, spsoUsePBest);
			spso.setPMax(spsoPMax);
			classifier = new RegressionHeuristic(spso, swarm, spsoRadius, fitnessListener);
			((RegressionHeuristic)classifier).setMaxExcessPoints(regMaxExcess);
		} else if (name.equalsIgnoreCase("RegESPSO2")) {
			ESPSO2 espso2 = new ESPSO2(swarm, spsoRadius);
			classifier = new RegressionHeuristic(espso2, swarm, spsoRadius, fitnessListener);
		} else if (name.equalsIgnoreCase("ESPSO")) {
			ESPSO espso = new ESPSO(swarm, spsoRadius);
			int maxPop = particles;
			espso.setEpsilon(espsoEpsilon);
			espso.setMaxNewSpeciesSize(espsoNewSpeciesSize);
			espso.setMinNewSpeciesSize(espsoNewSpeciesSize);
			espso.setMaxPopulation(maxPop);
			espso.setConversionAge(espsoConversionAge);
			classifier = espso;
		} else if (name.equalsIgnoreCase("ESPSO2")) {
			classifier = new ESPSO2(swarm, spsoRadius);
		} else if (name.equalsIgnoreCase("VaryingRadiusSPSO")) {
			classifier = new VaryingRadiusSeedClassifier();
		} else {
			return null;
		}
		
		SpeciesNeighborhood speciesNeighborhood = new SpeciesNeighborhood(classifier, swarm, 
				new VonNeumannNeighborhood());
		// Force tracker to be created
		tracker = speciesNeighborhood.getTracker();
		
		return speciesNeighborhood;
	}	
}
