package peaks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.valvirel.pso.MovingPeaks;

import uchicago.src.sim.engine.SimInit;
import uchicago.src.sim.util.Random;

/**
 * peaks.PSOModel: the moving-peaks species methods, run from a parameter file until
 * MaxIteration ticks or MaxNumEvals evaluations, printing the offline error and, with Batch on,
 * writing data.txt.
 */
public class PeaksModelTest {
	private static final String[] METHODS = {"BaselineSPSO", "ReplaceWSpecies", "NeutralQuantum1",
			"NeutralQuantum2", "NeutralQuantum3", "QuantumSPSO"};
	/** A small swarm on 2 dimensions, so that the decision space plot has its two coordinates. */
	private static final String SMALL = "NumParticles { set: 10 }\nDimension { set: 2 }\n";
	/** What a batch run writes, in the working directory. */
	private static final File DATA = new File("data.txt");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	@After
	public void deleteData() {
		DATA.delete();
	}

	/** With Batch on, a run writes its offline error and species to data.txt and prints the error. */
	@Test
	public void testBatchRunWritesData() throws IOException {
		String printed = run(new PSOModel(), "Batch { set_boolean: true }\nMaxIteration { set: 10 }\n");
		List<String> lines = Files.readAllLines(DATA.toPath());
		assertEquals("run,tick,offline_error,numSpecies", lines.get(0));
		assertEquals(2, lines.size());
		String[] row = lines.get(1).split(",");
		assertEquals("1", row[0]);
		assertEquals(10.0, Double.parseDouble(row[1]), 0);
		assertTrue(printed, printed.contains("offline_error : " + row[2] + System.lineSeparator()));
		assertTrue(lines.get(1), Double.parseDouble(row[2]) > 0 && Double.parseDouble(row[3]) >= 1);
	}

	/** Each Method runs in the window's mode, its plots fed each tick, and prints the offline error. */
	@Test
	public void testEveryMethodRuns() throws IOException {
		for (String method : METHODS) {
			PSOModel model = new PSOModel();
			String printed = run(model, "Batch { set_boolean: false }\nMaxIteration { set: 12 }\n"
					+ "MaxNumEvals { set: 5000 }\nMethod { set_string: " + method + " }\n");
			assertEquals(method, 12.0, model.getTickCount(), 0);
			assertTrue(printed, printed.contains("Method used : " + method + System.lineSeparator()));
			String error = printed.substring(printed.lastIndexOf("offline_error : ") + 16).trim();
			assertTrue(method + ": " + error, Double.parseDouble(error) > 0);
			assertFalse("data.txt only in batch", DATA.exists());
		}
	}

	/** A run stops after MaxIteration ticks, or once it has made more than MaxNumEvals evaluations. */
	@Test
	public void testStops() throws IOException {
		Object[][] stops = {{10, 2000}, {5000, 300}};
		for (Object[] stop : stops) {
			PSOModel model = new PSOModel();
			run(model, "Batch { set_boolean: true }\nMaxIteration { set: " + stop[0] + " }\n"
					+ "MaxNumEvals { set: " + stop[1] + " }\n");
			int ticks = (int) model.getTickCount();
			int evaluations = model.FktnLib.get_number_of_evals();
			if ((Integer) stop[0] == 10) {
				assertEquals(10, ticks);
				assertTrue(evaluations + " evaluations", evaluations <= 2000);
			} else {
				// each tick evaluates the 10 particles and at most 5 species seeds
				assertTrue(ticks + " ticks, " + evaluations + " evaluations",
						ticks < 5000 && evaluations > 300 && evaluations <= 300 + 2 * 15);
			}
			DATA.delete();
		}
	}

	/** A velocity update that carries a particle past either bound leaves it within the range. */
	@Test
	public void testUpdateKeepsParticlesInRange() {
		Random.createUniform();
		for (double start : new double[] {99, 1}) {
			PSOAgent agent = new PSOAgent(new PSOModel());
			for (double[] location : new double[][] {agent.present, agent.pbest, agent.seed})
				Arrays.fill(location, start);
			Arrays.fill(agent.v, start > 50 ? 100 : -100);
			agent.neutralUpdate();
			for (double x : agent.present)
				assertTrue(start + " -> " + x, x >= 0 && x <= 100);
		}
	}

	/** A particle's best on a peak hidden under another one does not make it the best known peak. */
	@Test
	public void testBestKnownPeakLeavesOutHiddenPeaks() {
		Random.createUniform();
		PSOModel model = new PSOModel();
		model.setDimension(2);
		MovingPeaks peaks = new MovingPeaks(2, 2);
		// peak 0 is 50 at peak 1's centre, above its 45, yet peak 1 is the higher one at (100, 20)
		movpeaks.peak[0] = new double[] {20, 20, 1, 60};
		movpeaks.peak[1] = new double[] {30, 20, 0.5, 45};
		XDMovingPeaksMetric metric = new XDMovingPeaksMetric(model, peaks);
		PSOAgent agent = new PSOAgent(model);
		agent.pbest = new double[] {100, 20};
		model.agentList = new ArrayList(Arrays.asList(agent));
		assertEquals(-1, metric.getBestKnownPeak());
	}

	/** Runs the model from a parameter file with the given parameters and returns what it printed. */
	private String run(PSOModel model, String parameters) throws IOException {
		File file = folder.newFile();
		Files.write(file.toPath(), (SMALL + parameters).getBytes());
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			new SimInit().loadModel(model, file.getPath(), true);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}
}
