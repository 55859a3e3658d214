package org.valvirel.pso.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.valvirel.pso.ConstrictionPSO;
import org.valvirel.pso.ESPSO;
import org.valvirel.pso.FitnessDisplay2D;
import org.valvirel.pso.GlobalNeighborhood;
import org.valvirel.pso.GraphingRegressionEvaluator;
import org.valvirel.pso.Himmelblau;
import org.valvirel.pso.PSOModel;
import org.valvirel.pso.Particle;
import org.valvirel.pso.SPSO;
import org.valvirel.pso.Swarm;
import org.valvirel.pso.SwarmDisplay2D;

import uchicago.src.reflector.ListPropertyDescriptor;
import uchicago.src.sim.engine.CustomProbeable;
import uchicago.src.sim.engine.SimInit;
import uchicago.src.sim.gui.DisplaySurface;

/**
 * org.valvirel.pso.PSOModel: its window's parameters, its batch runs from a parameter
 * file and the displays it builds and draws, headless.
 */
public class PSOModelTest {
	private static final List<String> FITNESS_FUNCTIONS = Arrays.asList("DeJong_F1", "DeJong_F2",
			"DeJong_F3", "DeJong_F4", "DeJong_F5", "Rastrigin", "Himmelblau", "Shubert", "Debs_First",
			"Moving_Peaks", "Six_Hump_Camel_Back", "Brainin_RCOS", "SigmoidRegression", "Knapsack", "Humps");
	private static final List<String> NEIGHBORHOODS = Arrays.asList("Global", "Star", "Circle",
			"VonNeumann", "SPSO", "rSPSO", "RegESPSO2", "ANPSO", "rANPSO", "ESPSO", "ESPSO2");
	private static final List<String> NEIGHBORHOOD_ALIASES = Arrays.asList("LinkingSpecies",
			"RadiusSpecies", "RegSPSO", "VaryingRadiusSPSO");
	private static final List<String> MOVEMENT_MODELS = Arrays.asList("Constriction", "GCPSO", "Gravity_PSO");
	/** A short run without displays on a 2-variable problem. */
	private static final String SMALL = "ShowDisplays { set_boolean: false }\nparticles { set: 10 }\n"
			+ "variables { set: 2 }\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Files the runs write into the working directory. */
	private final List<File> written = new ArrayList<File>();

	@After
	public void deleteWritten() {
		for (File file : written) {
			file.delete();
		}
	}

	/** FitnessFunction, Neighborhood and MovementModel are drop-downs of every choice. */
	@Test
	public void testWindowParameters() throws Exception {
		Field batch = PSOModel.class.getDeclaredField("batch");
		batch.setAccessible(true);
		boolean wasBatch = batch.getBoolean(null);
		batch.setBoolean(null, false);
		try {
			var model = new PSOModel() {
				Map<String, ListPropertyDescriptor> dropDowns() {
					return descriptors;
				}
			};
			Map<String, ListPropertyDescriptor> descriptors = model.dropDowns();
			List<String> parameters = Arrays.asList(model.getInitParam());
			assertTrue(parameters + " holds " + descriptors.keySet(), parameters.containsAll(descriptors.keySet()));
			Object[][] dropDowns = {{"FitnessFunction", FITNESS_FUNCTIONS}, {"Neighborhood", NEIGHBORHOODS},
					{"MovementModel", MOVEMENT_MODELS}};
			for (Object[] dropDown : dropDowns) {
				assertTrue(dropDown[0] + " in the window", parameters.contains(dropDown[0]));
				assertEquals(dropDown[1], Arrays.asList(descriptors.get(dropDown[0]).getValues()));
			}
		} finally {
			batch.setBoolean(null, wasBatch);
		}
	}

	/** Two runs from a parameter file write their rows to FILE.csv. */
	@Test
	public void testBatchRunsWriteCsv() throws IOException {
		List<String> lines = runMain("batch", "runs: 2\n" + SMALL + "FitnessFunction { set_string: Himmelblau }\n"
				+ "Neighborhood { set_string: SPSO }\nStopEvals { set: 300 }\nStopTick { set: 1000 }\n");
		assertEquals("run,tick,evaluations,TotalPopulation,gBest,OptimaFound", lines.get(0));
		assertEquals(3, lines.size());
		for (int run = 1; run <= 2; run++) {
			String[] row = lines.get(run).split(",");
			assertEquals(String.valueOf(run), row[0]);
			assertTrue(lines.get(run), Double.parseDouble(row[2]) >= 300 && Double.parseDouble(row[2]) < 310
					&& Double.parseDouble(row[4]) <= 200);
		}
	}

	/** A run stops at StopTick, StopEvals or StopOptima, whichever it reaches first. */
	@Test
	public void testStops() throws IOException {
		Object[][] stops = {
				{"StopTick { set: 7 }\n", "tick", 7.0, 7.0},
				{"StopEvals { set: 300 }\n", "evaluations", 300.0, 309.0},
				{"StopOptima { set: 2 }\nspsoRadius { set: 2 }\n", "OptimaFound", 2.0, 20.0}};
		for (Object[] stop : stops) {
			List<String> lines = runMain("stop", SMALL + "FitnessFunction { set_string: Himmelblau }\n"
					+ "Neighborhood { set_string: SPSO }\nStopTick { set: 2000 }\nStopEvals { set: 30000 }\n" + stop[0]);
			double value = column(lines, lines.size() - 1, (String) stop[1]);
			assertTrue(stop[0] + ": " + lines, value >= (Double) stop[2] && value <= (Double) stop[3]
					&& column(lines, lines.size() - 1, "tick") < 2000);
		}
	}

	/** RecordIntervalTicks and RecordIntervalEvals add a row each interval, in every run. */
	@Test
	public void testRecordIntervals() throws IOException {
		Object[][] intervals = {
				{"RecordIntervalTicks { set: 5 }\nStopTick { set: 20 }\n", "tick"},
				{"RecordIntervalEvals { set: 100 }\nStopTick { set: 40 }\n", "evaluations"}};
		for (Object[] interval : intervals) {
			List<String> lines = runMain("interval", "runs: 2\n" + SMALL
					+ "FitnessFunction { set_string: Himmelblau }\nNeighborhood { set_string: Global }\n" + interval[0]);
			List<Double> values = new ArrayList<Double>();
			for (int line = 1; line < lines.size(); line++) {
				values.add(column(lines, line, (String) interval[1]));
			}
			double step = interval[1].equals("tick") ? 5 : 100;
			// each run: four interval rows, then the row of the stop
			assertEquals(interval[0] + ": " + lines, 10, values.size());
			for (int line = 0; line < values.size(); line++) {
				if (line % 5 < 4) {
					assertEquals(interval[0] + ": " + lines, step * (line % 5 + 1), values.get(line), 0);
				}
			}
		}
	}

	/** A species neighbourhood writes its species CSV every RecordIntervalTicks. */
	@Test
	public void testSpeciesRecord() throws IOException {
		File species = new File("species.pf.csvHimmelblau-2D_SPSO.csv");
		written.add(species);
		runMain("species", SMALL + "FitnessFunction { set_string: Himmelblau }\n"
				+ "Neighborhood { set_string: SPSO }\nRecordIntervalTicks { set: 5 }\nStopTick { set: 20 }\n");
		List<String> lines = Files.readAllLines(species.toPath());
		assertEquals(4, lines.size());
		for (int line = 0; line < lines.size(); line++) {
			String[] values = lines.get(line).split(", ");
			assertEquals(String.valueOf(5 * line), values[0]);
			assertTrue(lines.get(line), Double.parseDouble(values[1]) > 0);
		}
		// 32 variables or more: no optima are monitored, the rows still come
		File wide = new File("species.pf.csvDeJong_F1-32D_SPSO.csv");
		written.add(wide);
		runMain("species", SMALL + "variables { set: 32 }\nFitnessFunction { set_string: DeJong_F1 }\n"
				+ "Neighborhood { set_string: SPSO }\nRecordIntervalTicks { set: 5 }\nStopTick { set: 10 }\n");
		assertEquals(2, Files.readAllLines(wide.toPath()).size());
	}

	/**
	 * On Moving_Peaks the rows hold the moving-peaks metrics, and movPeaksCERecordFreq writes
	 * the current error every so many evaluations to CE_FILE.csv, a row a run; it must divide the
	 * peaks' change frequency.
	 */
	@Test
	public void testMovingPeaksRecords() throws IOException {
		File currentErrors = new File("CE_peaks.pf.csv");
		written.add(currentErrors);
		String peaks = SMALL + "FitnessFunction { set_string: Moving_Peaks }\nNeighborhood { set_string: Global }\n"
				+ "StopEvals { set: 3000 }\nStopTick { set: 1000 }\nRecordIntervalTicks { set: 50 }\n";
		List<String> lines = runMain("peaks", "runs: 2\n" + peaks + "movPeaksCERecordFreq { set: 1000 }\n");
		assertEquals("run,tick,evaluations,TotalPopulation,gBest,movpeak Evals,OfflineError,OfflineDistError,PCP,"
				+ "BKPE Distance,BKPE Fitness", lines.get(0));
		for (String line : lines.subList(1, lines.size())) {
			String[] row = line.split(",");
			assertEquals(line, row[2], row[5]);
			assertTrue(line, Double.parseDouble(row[6]) > 0 && Double.parseDouble(row[8]) >= 0
					&& Double.parseDouble(row[8]) <= 1);
		}
		List<String> errors = Files.readAllLines(currentErrors.toPath());
		assertEquals(Arrays.asList("run", "0", "1000", "2000", "3000", "4000"), Arrays.asList(errors.get(0).split(",")));
		assertEquals(3, errors.size());
		for (int run = 1; run <= 2; run++) {
			String[] row = errors.get(run).split(",");
			assertEquals(String.valueOf(run), row[0]);
			assertEquals(errors.get(run), 4, row.length);
		}
		try {
			runMain("peaks", peaks + "movPeaksCERecordFreq { set: 3000 }\n");
			fail("movPeaksCERecordFreq 3000 does not divide the change frequency 5000");
		} catch (IllegalArgumentException expected) {
			// the peaks change every 5000 evaluations
		}
	}

	/** Every fitness function, neighbourhood (and alias) and movement model runs in batch. */
	@Test
	public void testEveryChoiceRuns() throws IOException {
		List<String> choices = new ArrayList<String>();
		for (String fitnessFunction : FITNESS_FUNCTIONS) {
			// on 2 variables HumpProblem may never find room for its 20 peaks; on the default 5 it does
			choices.add("FitnessFunction { set_string: " + fitnessFunction + " }\n"
					+ (fitnessFunction.equals("Humps") ? "variables { set: 5 }\n" : ""));
		}
		List<String> neighborhoods = new ArrayList<String>(NEIGHBORHOODS);
		neighborhoods.addAll(NEIGHBORHOOD_ALIASES);
		for (String neighborhood : neighborhoods) {
			choices.add("FitnessFunction { set_string: Himmelblau }\nNeighborhood { set_string: " + neighborhood + " }\n");
		}
		for (String movementModel : MOVEMENT_MODELS) {
			choices.add("FitnessFunction { set_string: Himmelblau }\nMovementModel { set_string: " + movementModel + " }\n");
		}
		for (String choice : choices) {
			List<String> lines = runMain("choice", SMALL + "StopTick { set: 30 }\n" + choice);
			assertEquals(choice, 30.0, column(lines, lines.size() - 1, "tick"), 0);
			assertTrue(choice + lines, Double.isFinite(column(lines, lines.size() - 1, "gBest")));
			if (choice.contains("Neighborhood")) {
				// the species neighbourhoods, aliases too, count the optima found
				assertEquals(choice, !choice.matches("(?s).*set_string: (Global|Star|Circle|VonNeumann) .*"),
						lines.get(0).endsWith(",OptimaFound"));
			}
		}
	}

	/**
	 * With ShowDisplays on, each run builds the graphs of its choices and the swarm
	 * surface of a 2-variable problem, and draws them every tick.
	 */
	@Test
	public void testDisplays() throws Exception {
		String species = "display particlesOverTime foundOptimaOverTime speciesFoundOptimaOverTime speciesFitness";
		Object[][] displays = {
				{"Himmelblau", "SPSO", species, "limitOverTime peakRepresentation movingPeaksMetrics aPlot"},
				{"Himmelblau", "ESPSO", species, "limitOverTime peakRepresentation"},
				{"Himmelblau", "ANPSO", species + " limitOverTime", "peakRepresentation aPlot"},
				{"Moving_Peaks", "rSPSO", species + " peakRepresentation movingPeaksMetrics aPlot", "limitOverTime"},
				{"SigmoidRegression", "Global", "particlesOverTime", "display foundOptimaOverTime aPlot"}};
		for (Object[] display : displays) {
			PSOModel model = new DrawnModel();
			File file = parameterFile("displays", "variables { set: 2 }\nparticles { set: 20 }\nStopTick { set: 15 }\n"
					+ "RecordFile { set_string: " + new File(folder.getRoot(), "displays.csv").getPath() + " }\n"
					+ "FitnessFunction { set_string: " + display[0] + " }\nNeighborhood { set_string: " + display[1] + " }\n");
			new SimInit().loadModel(model, file.getPath(), true);
			assertEquals(15.0, model.getTickCount(), 0);
			for (String name : ((String) display[2]).split(" ")) {
				assertNotNull(display[1] + " builds " + name, field(model, name));
			}
			for (String name : ((String) display[3]).split(" ")) {
				assertNull(display[1] + " builds no " + name, field(model, name));
			}
			Object classifier = field(model, "classifier");
			Object neighborhood = field(model, "neighborhood");
			// an SPSO classifier's species ages are drawn by a SpeciesAgeDisplay, its only observer
			assertEquals(display[1] + " species ages", classifier instanceof SPSO ? 1 : 0,
					neighborhood instanceof Observable ? ((Observable) neighborhood).countObservers() : 0);
			if (classifier instanceof ESPSO) {
				assertNotNull("ESPSO label display", ((ESPSO) classifier).getLabelDisplay());
				DisplaySurface labels = new DisplaySurface(model, "Labels");
				labels.addDisplayable(((ESPSO) classifier).getLabelDisplay(), "Labels");
				assertTrue("ESPSO labels drawn", drawnPixels(labels) > 0);
			}
			assertEquals(display[0].equals("SigmoidRegression"), field(model, "fitnessFunc") instanceof GraphingRegressionEvaluator);
		}
	}

	/** A click on the swarm surface probes the fitness there and the particle under it. */
	@Test
	public void testClickProbes() throws Exception {
		Swarm swarm = new Swarm();
		swarm.addFitnessFunction(new Himmelblau());
		swarm.setDefaultMovementModel(new ConstrictionPSO(swarm, new GlobalNeighborhood()));
		swarm.addParticles(10);
		swarm.step();
		DisplaySurface surface = new DisplaySurface(null, "Swarm");
		FitnessDisplay2D fitnessDisplay = new FitnessDisplay2D(swarm, surface);
		SwarmDisplay2D swarmDisplay = new SwarmDisplay2D(swarm);
		surface.addDisplayableProbeable(fitnessDisplay, "Fitness");
		surface.addDisplayableProbeable(swarmDisplay, "Swarm");
		surface.setSize(400, 400);
		// nothing to probe before the first draw
		assertTrue(fitnessDisplay.getObjectsAt(100, 300).isEmpty() && swarmDisplay.getObjectsAt(100, 300).isEmpty());
		surface.updateDisplay();
		// pixel (100, 300) of 400 by 400 is (-3, 3) of Himmelblau's [-6, 6] by [-6, 6]
		FitnessDisplay2D.FitnessValue value = (FitnessDisplay2D.FitnessValue) fitnessDisplay.getObjectsAt(100, 300).get(0);
		assertEquals(Swarm.toString(new double[] {-3, 3}), value.getLocation());
		assertEquals(Swarm.toString(swarm.calculateFitness(new double[] {-3, 3})), value.getFitness());
		assertProbedGettersExist(value);
		for (Particle particle : swarm.getParticles()) {
			int x = (int) ((particle.getLocation()[0] + 6) / 12 * 400);
			int y = (int) ((particle.getLocation()[1] + 6) / 12 * 400);
			assertTrue(swarmDisplay.getObjectsAt(x, y).contains(particle));
			assertProbedGettersExist(particle);
		}
	}

	/** Each probed property is read through a getter of its name. */
	private static void assertProbedGettersExist(CustomProbeable probed) {
		for (String property : probed.getProbedProperties()) {
			boolean found = false;
			for (Method method : probed.getClass().getMethods()) {
				found |= method.getParameterCount() == 0 && method.getName().equalsIgnoreCase("get" + property);
			}
			assertTrue(probed.getClass().getSimpleName() + " get" + property, found);
		}
	}

	/** The model with its swarm surface laid out at its size, as its window lays it out, so each tick draws it. */
	private static class DrawnModel extends PSOModel {
		@Override
		public void buildDisplay() {
			super.buildDisplay();
			try {
				DisplaySurface display = field(this, "display");
				if (display != null) {
					display.setSize(display.getPreferredSize());
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The number of pixels the surface's layers draw over its black background. */
	private static int drawnPixels(DisplaySurface surface) {
		surface.setSize(400, 400);
		surface.updateDisplay();
		BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		surface.paint(image.getGraphics());
		int drawn = 0;
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 400; y++) {
				drawn += (image.getRGB(x, y) & 0xffffff) != 0 ? 1 : 0;
			}
		}
		return drawn;
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(PSOModel model, String name) throws ReflectiveOperationException {
		Field field = PSOModel.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(model);
	}

	private File parameterFile(String name, String parameters) throws IOException {
		File file = new File(folder.getRoot(), name + ".pf");
		Files.write(file.toPath(), parameters.getBytes());
		return file;
	}

	/** Runs main on the parameter file NAME.pf and returns the lines of NAME.pf.csv, which it then deletes. */
	private List<String> runMain(String name, String parameters) throws IOException {
		File file = parameterFile(name, parameters);
		File csv = new File(file.getName() + ".csv");
		written.add(csv);
		PrintStream out = System.out;
		System.setOut(new PrintStream(new ByteArrayOutputStream()));
		try {
			PSOModel.main(new String[] {file.getPath()});
		} finally {
			System.setOut(out);
		}
		List<String> lines = Files.readAllLines(csv.toPath());
		csv.delete();
		return lines;
	}

	/** The value of the named column in the given line of a CSV. */
	private static double column(List<String> lines, int line, String name) {
		return Double.parseDouble(lines.get(line).split(",")[Arrays.asList(lines.get(0).split(",")).indexOf(name)]);
	}
}
