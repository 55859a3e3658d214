package peaks;

import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.valvirel.pso.MovingPeaks;

import uchicago.src.reflector.ListPropertyDescriptor;
import uchicago.src.sim.analysis.DataRecorder;
import uchicago.src.sim.analysis.NumericDataSource;
import uchicago.src.sim.analysis.OpenSequenceGraph;
import uchicago.src.sim.analysis.Plot;
import uchicago.src.sim.analysis.Sequence;
import uchicago.src.sim.engine.Schedule;
import uchicago.src.sim.engine.SimInit;
import uchicago.src.sim.engine.SimModelImpl;
import uchicago.src.sim.util.Random;

public class PSOModel extends SimModelImpl {
	protected Schedule schedule;
	protected ArrayList agentList;
	protected ArrayList seedList;
	protected ArrayList agentPerList;
	protected ArrayList seedPerList;
	protected DataRecorder recorder;
	protected Plot aPlot;
	private double[] gBest; //global best
	private double gBestValue;
	protected OpenSequenceGraph graph;
	protected int run = 0;
	protected MovingPeaks FktnLib;
	protected double diversity;
	private int numParticles = 100;// default = 100
	private double leftRange = 0.0; // lowest possible value for position
	private double rightRange = 100.0; // highest possible value for position
	private double velocityMax = 100;//Vmax default is the range of the search space
	private int maxIteration = 5000;// when to stop the run
	private int maxNumEvals = 500000;
	private int dimension = 5;
	private double radius = 30.0;
	private double aThreshold = .1; //a threshold
	private double dThreshold = .5; //d threshold
	private double decayScale = 1;
	private String function = "movPeaks";
	private int speciesMax = 10;
	private String method = "BaselineSPSO";//selected update method
	private boolean batch = false;
	private boolean originalSPSO = true;
	private int numPeaks = 10;
	private XDMovingPeaksMetric mpmetric;

	public PSOModel() {
		Vector v = new Vector();
		v.add("BaselineSPSO");
		v.add("ReplaceWSpecies");
		v.add("NeutralQuantum1");
		v.add("NeutralQuantum2");
		v.add("NeutralQuantum3");
		v.add("QuantumSPSO");
		ListPropertyDescriptor pd = new ListPropertyDescriptor("Method",v);
		descriptors.put("Method",pd);
	}

	public void begin(){

		Random.createUniform();
		Random.createNormal(0,1);

		agentList = new ArrayList();
		seedList = new ArrayList();
		agentPerList = new ArrayList();
		seedPerList = new ArrayList();
		gBest = new double[dimension];//global best position
		gBestValue = - Double.MAX_VALUE; //global best fitness

		FktnLib = new MovingPeaks(numPeaks,dimension);

		mpmetric = new XDMovingPeaksMetric(this, FktnLib);

		buildModel();
		buildDisplay();
		buildSchedule();

		if(!batch){
			aPlot.display();
			graph.display();
		}
	}

	public void setup(){
		schedule = null;
		agentList = new ArrayList();
		if(aPlot != null){
			aPlot.dispose();
		}
		aPlot = null;
		if(graph != null){
			graph.dispose();
			graph = null;
		}
		aPlot = new Plot("Decision space plot");
		aPlot.addLegend(1, "Seed", Color.RED, 1);
		aPlot.addLegend(2, "Peak", Color.BLUE, 2);
		aPlot.addLegend(3, "Maximum Peak", Color.GREEN, 1);
		aPlot.addLegend(4, "Quantum", Color.BLACK, 5);
		aPlot.addLegend(5, "pBest", Color.MAGENTA, 4);

		graph = new OpenSequenceGraph("Error Graph", this);
		registerMediaProducer("Error Graph", graph);

		schedule = new Schedule();
		System.gc();
	}

	public Schedule getSchedule(){
		return schedule;
	}

	public String getName(){
		return "PSO";
	}

	public void buildModel(){
		System.out.println("Build Model");
		gBestValue = - Double.MAX_VALUE; //global best fitness

		for(int i = 0; i < numParticles; i++){
			PSOAgent agent = new PSOAgent(this);
			agentList.add(agent);
		}

		recorder = new DataRecorder("./data.txt", this);

		//offline error
		recorder.addNumericDataSource("offline_error",new offlineErrorSource());
		//number of species
		recorder.addNumericDataSource("numSpecies", new NumSpeciesSource());

		aPlot.clear(0);
		aPlot.setConnected(false);
		for(int i = 0; i < agentList.size(); i++){
			PSOAgent p = (PSOAgent)agentList.get(i);
			aPlot.plotPoint(p.present[0],p.present[1],0);
		}
		aPlot.fillPlot();
		aPlot.updateGraph();

		System.out.println("Method used : " + method);
		System.out.println("numPeaks : " + numPeaks);
		System.out.println("aThreshold : " + aThreshold);
	}

	class offlineErrorSource implements NumericDataSource{
		public double execute(){
			return FktnLib.get_offline_error();
		}
	}

	class NumSpeciesSource implements NumericDataSource{
		public double execute(){
			return seedList.size();
		}
	}

	protected void buildDisplay(){
		graph.setXRange(0, 100);
		graph.setYRange(0, 50);
		graph.setAxisTitles("Iteration", "Current Error");
		graph.addSequence("Offline Error",new Sequence(){
			public double getSValue(){
				return FktnLib.get_offline_error(); 
			}
		});

		graph.addSequence("Current Error",new Sequence(){
			public double getSValue(){
				return FktnLib.get_current_error(); 
			}
		});
		
		graph.addSequence("Peak cover",new Sequence(){
			public double getSValue(){
				return mpmetric.getPCP(); 
			}
		});
		
		graph.addSequence("BKPE",new Sequence(){
			public double getSValue(){
				return mpmetric.getBKPE(); 
			}
		});
	}

	public void buildSchedule(){
		schedule.scheduleActionBeginning(0, this, "step");
		if(batch){
			schedule.scheduleActionAtEnd(recorder, "record");
			schedule.scheduleActionAtEnd(recorder, "writeToFile");
		}
		schedule.scheduleActionAtEnd(this, "writeStat");
	}

	public void writeStat(){
		System.out.println("offline_error : " + FktnLib.get_offline_error());
	}

	public void step(){
		if(FktnLib.get_number_of_evals() > maxNumEvals || getTickCount() >= maxIteration)
			this.stop();

		//varibles
		PSOAgent agent;
		PSOAgent p;
		int numQuantum = 0;
		//var for check if change occurred
		PSOAgent s;
		boolean changeOccurred = false;
		int numDetected = 0;

		//Step 1 :
		//For each particle in the swarm, compute its fitness value, and compare this fitness value with PBesti(t).If
		//the current fitness value is greater than PBesti(t), set PBesti(t+1) to this fitness value and set PBesti(t+1)
		//to the current corresponding location. Keep the current PBesti(t) values for other particles
		//unchanged
		for(int i = 0; i < agentList.size(); i++){
			agent = (PSOAgent)agentList.get(i);
			//if quantum particle, increase counter
			if(agent.getQuantump()) numQuantum++;
			//Calculate velocity, position and fitness
			agent.step();		

			//if fitness is better than global best fitness, set global to current particle
			if(agent.fitnessValue > gBestValue){
				//set global best to current agent (particle)
				gBestValue = agent.fitnessValue;
				for(int j = 0; j < dimension; j++){
					gBest[j] = agent.present[j];
				}
			}//end if			
		} // end for



		//Step 2
		//Sort the population in a list from the best fitness value to the worst. Find the set of dominant seeds using the speciation procedure.
		if(originalSPSO)//if original spso then sort by fitness
			agentList = sortAListFit(agentList);
		else //else sort by pBest
			agentList = sortAListPFit(agentList);

		ArrayList agentListCopy = new ArrayList();
		for(int i =0 ; i< numParticles ;i++)
			agentListCopy.add(agentList.get(i));

		//build new list using only the desired amount of particles
		agentList.clear();
		agentList.addAll(agentListCopy);

		//set seedlist to contain the new seeds
		seedList.clear();
		seedList = getSeeds(agentList,seedList);




		//Step 3
		// Detect environmental changes. If changes are detected, reevaluate the fitness
		// values of PBest = (x1, x2,... xNP), and then step #1 and #2. To detect changes,
		// the fitness value of the best particle in each species is reevaluated.
		
		//if number of species is less than 5 only check the number of species, else check only the best 5
		if(seedList.size() < 5)
			numDetected = seedList.size();
		else
			numDetected = 5;
		//check if each of the best fitness species has changed value
		for(int i=0 ; i < numDetected  ;i++){
			s = (PSOAgent)seedList.get(i);
			//check if the pbest of the seed has changed value, of so then we know a environment change has occured
			double pbestValueNew = FktnLib.eval_movpeaks(s.pbest);
			if(pbestValueNew != s.pbestValue){
				changeOccurred = true;
				break;
			}
		}

		//if it occured, then reset all pbest and pbest values using the new area and create a new seedlist based on the new pbest
		if(changeOccurred){
			for(int ii =0 ; ii < agentList.size() ; ii ++){
				p = (PSOAgent)agentList.get(ii);
				p.pbestValue = p.fitnessValue;// reset the pbestfitness value to the current fitness value
				for(int k =0 ; k < p.present.length; k++){
					p.pbest[k] = p.present[k]; //reset the pbest position to the new current position
				}
			}
			//get new seeds
			seedList.clear();
			seedList = getSeeds(agentList,seedList);

		}

		//empty old list of species and get new
		//if a species has more than X particle, then delete inferior
		//particles while keeping the best particle of the species.
		agentList = setSpeciesCap(agentList, seedList);

		//get diversity of the swarm
		diversity = getDiversity(agentList);

		// ReplaceWSpecies
		if(method.equals("ReplaceWSpecies")){
			if(diversity <= dThreshold){ 
				System.out.println("BANG");
				agentList = replaceWSpecies(agentList);
			}	
		}

		//NeutralQuantum1
		if(method.equals("NeutralQuantum1")){
			System.out.println("BANG");
			agentList = neutralQuantum1(agentList, seedList);
			if(diversity <= dThreshold){ 
				agentList = replaceWSpecies(agentList);
			}
			//update the particles depending on if it is part of a species or not
			for(int i =0; i < agentList.size();i++){
				agent = (PSOAgent)agentList.get(i);	
				if(!agent.getQuantump())
					agent.neutralUpdate();	
				else if(agent.getQuantump())
					agent.quantumUpdate();
			}	
		}

		//NeutralQuantum2
		if(method.equals("NeutralQuantum2")){
			System.out.println("BANG");
			agentList = twoQuantum(agentList, seedList);
			if(diversity <= dThreshold){ 
				agentList = replaceWSpecies(agentList);
			}	
			for(int i =0; i < agentList.size();i++){
				agent = (PSOAgent)agentList.get(i);	
				if(!agent.getQuantump())//if not then neutral update
					agent.neutralUpdate();		
				else if(agent.getQuantump()) //else quantum update
					agent.quantumUpdate();
			}
		}

		//NeutralQuantum3
		if(method.equals("NeutralQuantum3")){
			System.out.println("BANG");
			agentList = localDiverse(agentList, seedList);
			//no replace species
			for(int i =0; i < agentList.size();i++){
				agent = (PSOAgent)agentList.get(i);	
				if(!agent.getQuantump())//if not then neutral update
					agent.neutralUpdate();		
				else if(agent.getQuantump()) //else quantum update
					agent.quantumUpdate();
			}
		}

		//QuantumSPSO
		if(method.equals("QuantumSPSO")){
			System.out.println("BANG");
			agentList = twoQuantum(agentList, seedList);
			if(diversity <= dThreshold){ 
				agentList = replaceWSpecies(agentList);
			}
			//update all particles
			for(int i =0; i < agentList.size(); i++){
				agent = (PSOAgent)agentList.get(i);
				agent.quantumUpdate();
			}
		}


		if(method.equals("BaselineSPSO") ||
				method.equals("ReplaceWSpecies")){
			// normal SPSO update for all particles
			for(int i =0; i < agentList.size(); i++){
				agent = (PSOAgent)agentList.get(i);
				agent.neutralUpdate();
			}//end for
		}
		
		mpmetric.updateMetrics();
		//Draw the graph if the simulation is in GUI mode
		if(!batch){
			// update grapha
			if (getTickCount() % 10 == 0)
			graph.step();

			// draw population in decision space
			aPlot.clear(0);
			aPlot.clear(1);
			aPlot.clear(2);
			aPlot.clear(3);
			aPlot.clear(4);
			aPlot.clear(5);

			aPlot.setConnected(false);
			for (int i = 0; i < agentList.size(); i++) {
				p = (PSOAgent) agentList.get(i);
				if (!p.getQuantump())
					aPlot.plotPoint(p.present[0], p.present[1], 0);
				else
					aPlot.plotPoint(p.present[0], p.present[1], 4);

				aPlot.plotPoint(p.pbest[0], p.pbest[1], 5);
			}
			//draw seeds of species
			for (int i = 0; i < seedList.size(); i++) {
				p = (PSOAgent) seedList.get(i); //seeds

				aPlot.plotPoint(p.seed[0], p.seed[1], 1);
			}
			//draw peaks
			aPlot.setConnected(true);
			int maxPosition = FktnLib.getMaximumPeak();

			double[][] positions = FktnLib.getPeakPositions();
			for (int i = 0; i < FktnLib.number_of_peaks; i++) {
				for (int j = 0; j < 2; j++, j++) {
					aPlot.plotPoint(positions[i][j], positions[i][j + 1], 2);
				}
			}
			//draw maximum peak line
			aPlot.setConnected(false);
			for (int i = 0; i < FktnLib.number_of_peaks; i++) {
				if (i == maxPosition) {
					for (int j = 0; j < 2; j++, j++) {
						aPlot.plotPoint(positions[i][j], positions[i][j + 1], 3);
					}
				}
			}			

			// update plots
			aPlot.fillPlot();
			aPlot.updateGraph();		
		}
	}

	/**
	 * sort the array in descending order based on the particle's fitness value
	 * @param aList
	 * @return
	 */
	private ArrayList sortAListFit(ArrayList aList) {
		//varibles
		double a = 0, b = 0;
		PSOAgent temp;
		ArrayList sortedList = new ArrayList();

		//copy list
		sortedList.addAll(aList);

		//sort
		try {
			for (int i = 0; i < sortedList.size()-1; i++) {
				for (int j = i + 1; j < sortedList.size(); j++) {
					a = ((PSOAgent)sortedList.get(i)).fitnessValue;
					b = ((PSOAgent)sortedList.get(j)).fitnessValue;

					//if the fitness of a is less than fitness of b
					if (a < b) {
						//swap
						temp = (PSOAgent)sortedList.get(i);
						sortedList.set(i, sortedList.get(j));
						sortedList.set(j, temp);
					}//end if
				}//end for j
			}//end for i

		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return sortedList;
	}

	/**
	 * sort the array in descending order based on the particle's pbest value
	 * @param aList
	 * @return
	 */
	private ArrayList sortAListPFit(ArrayList aListPBest) {
		//varibles
		double a = 0, b = 0;
		PSOAgent temp;
		ArrayList sortedList = new ArrayList();

		//copy list
		sortedList.addAll(aListPBest);

		//sort
		try {
			for (int i = 0; i < sortedList.size()-1; i++) {
				for (int j = i + 1; j < sortedList.size(); j++) {
					a = ((PSOAgent)sortedList.get(i)).pbestValue;
					b = ((PSOAgent)sortedList.get(j)).pbestValue;

					//if the fitness of a is less than fitness of b
					if (a < b) {
						//swap
						temp = (PSOAgent)sortedList.get(i);
						sortedList.set(i, sortedList.get(j));
						sortedList.set(j, temp);
					}//end if
				}//end for j
			}//end for i

		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return sortedList;
	}//end method

	/**
	 * determine the species seeds: a particle that lies outside the radius
	 * of every existing seed becomes a new seed
	 * @param aList
	 * @return
	 */
	protected ArrayList getSeeds(ArrayList aList, ArrayList seedList) {
		ArrayList sortedList = new ArrayList();
		PSOAgent p, seed;
		double euDistPresent = 0;
		double sumPresent;
		boolean FOUND;
		int k;

		//copy the list to be sorted
		sortedList.addAll(aList);
		//for every particle in list
		for (Iterator sortedIter = sortedList.iterator(); sortedIter.hasNext();) {
			p = (PSOAgent)sortedIter.next();
			FOUND = false;

			for (int i = 0, seedListSize = seedList.size(); i < seedListSize;  i++) {
				sumPresent = 0;
				seed = (PSOAgent)seedList.get(i);
				for (int j = 0; j < dimension; j++) {
					//SPSO uses the particle's position 
					if(originalSPSO)
						sumPresent += pow((p.present[j] - seed.present[j]),2);//one can also sum the absolute values
					//QSPSO uses pBest
					else
						sumPresent += pow((p.present[j] - seed.pbest[j]),2);
				}
				//euclidian distance
				euDistPresent = sqrt(sumPresent);

				//is the current particle inside a existing species
				if (euDistPresent < radius) {
					for (k = 0; k < dimension; k++) {
						if(originalSPSO)
							p.seed[k] = seed.present[k];
						else
							p.seed[k] = seed.pbest[k];
					}
					p.seedFit = seed.pbestValue;
					FOUND = true;
					break;
				}//end if
			}//end for loop
			if (!FOUND && p.fitnessValue != -100) {
				seedList.add(p);
			}//end if
		}//end for loop
		return seedList;
	}//end method

	/**
	 * Limit the number of particles in the species to X particle
	 * @param aList
	 * @param seedList
	 * @return 
	 */
	protected ArrayList setSpeciesCap(ArrayList aList, ArrayList seedList) {

		//vars
		PSOAgent p, s;;
		double sumPresent = 0;
		double euDist = 0;
		PSOAgent child;
		int position;
		int numQParticles = 0, numNParticles =0; //used for neutral and quantum

		//number of particles
		int numParticles = 0;

		//copy the list to be sorted
		ArrayList sortedList = new ArrayList();
		sortedList.addAll(aList);

		for(int i = 0; i < sortedList.size();i++){
			PSOAgent ps = (PSOAgent)sortedList.get(i);
			ps.setProcessed(false);
		}

		for (Iterator seedIter = seedList.iterator(); seedIter.hasNext();) {
			s = (PSOAgent) seedIter.next();

			euDist = 0;
			numParticles = 0;

			for (Iterator sortedIter = sortedList.iterator(); sortedIter.hasNext();) {
				p = (PSOAgent) sortedIter.next();

				sumPresent = 0;

				for (int j = 0; j < dimension; j++) {

					if (originalSPSO)
						sumPresent += pow((p.present[j] - s.present[j]), 2);
					else
						sumPresent += pow((p.present[j] - s.pbest[j]), 2);

				}

				euDist = sqrt(sumPresent);

				if (euDist < radius && !p.getProcessed()) {
					p.setProcessed(true);
					numParticles++;
					if (numParticles > speciesMax) {
						//set new quantum particle
						position = sortedList.indexOf(p);

						//set child particle
						child = new PSOAgent(this);

						//set agent to be some percentage quantum and some percentage neutral
						if (Random.uniform.nextDoubleFromTo(0.0, 1.0) <= .50
								&& method.equals("NeutralQuantum1")) {
							child.setQuantump(true);
						}
						
						child.setProcessed(false);

						//replace
						sortedList.set(position, child);
					}// end if
				}//end if
			}//end for
		}
		return sortedList;
	}

	/**
	 * Replace every particle inside the worst species with a random particle
	 * @param aList
	 */
	protected ArrayList replaceWSpecies(ArrayList aList){
		//vars
		PSOAgent s,p, agent;
		double euDist, sumPresent;
		ArrayList agentList = new ArrayList();
		agentList.addAll(aList);

		//get the worst best seed
		s = (PSOAgent)seedList.get(seedList.size()-1);

		//for each current particle, compute the euclidian distance
		for(int i = 0; i < agentList.size(); i++){
			//get particle
			p = (PSOAgent)agentList.get(i);
			sumPresent = 0;
			for(int j = 0; j < dimension; j++){
				//SPSO uses the particle's position 
				if(originalSPSO)
					sumPresent += pow((p.present[j] - s.present[j]), 2);//one can also sum the absolute values
				//QSPSO uses pBest
				else
					sumPresent += pow((p.present[j] - s.pbest[j]), 2);
			}//end for
			//euclidian distance
			euDist = sqrt(sumPresent);

			//is the current particle inside the worst species
			if(euDist < radius){
				//generate new random particle
				agent = new PSOAgent(this);
				//replace old particle with new particle
				agentList.set(i, agent);
			}//end if
		}//end for
		return agentList;
	}

	/**
	 * replaces every particle with a new particle that is moved away
	 * from its pbest and its seed
	 * @param aList
	 */
	protected ArrayList repell(ArrayList aList){
		ArrayList agentList = new ArrayList();
		PSOAgent s, agent;
		double sumPresent;
		Iterator iter = seedList.iterator();

		agentList.addAll(aList);

		for(int i =0;i<agentList.size();i++){
			agent = new PSOAgent(this);
			sumPresent = 0;
			for(int k=0;k<dimension;k++){
				//velocity
				agent.v[k] = 0.729844 * (agent.v[k]
				                                 - 2.05 * Random.uniform.nextDoubleFromTo(0.0, 1.0) *
				                                 (agent.pbest[k] - agent.present[k])
				                                 - 2.05 * Random.uniform.nextDoubleFromTo(0.0, 1.0) *
				                                 (agent.seed[k] - agent.present[k]));

				//velocity is equal to the max v if velocity is bigger than Vmax
				if(agent.v[k] > velocityMax) agent.v[k] = velocityMax;
				else if(agent.v[k] < -velocityMax) agent.v[k] = -velocityMax;

				//position
				agent.present[k] = agent.present[k] + agent.v[k];

				//limit positions to range
				if(agent.present[k] > rightRange) agent.present[k] = rightRange;
				else if(agent.present[k] < leftRange) agent.present[k] = leftRange;
			}//end for		
			agentList.set(i, agent);
		}
		return agentList;
	}

	/**
	 * neutral agent can now be quantum
	 * @param aList
	 * @return
	 */
	protected ArrayList neutralQuantum1(ArrayList aList, ArrayList seedList) {
		//vars
		PSOAgent s,p;
		double sumPresent = 0, euDist = 0;
		ArrayList sortedList = new ArrayList();
		sortedList.addAll(aList);

		for(int i = 0; i < sortedList.size();i++){
			PSOAgent ps = (PSOAgent)sortedList.get(i);
			ps.setProcessed(false);
		}


		for (Iterator seedIter = seedList.iterator(); seedIter.hasNext();) {
			s = (PSOAgent) seedIter.next();
			euDist = 0;

			for (Iterator sortedIter = sortedList.iterator(); sortedIter.hasNext();) {
				p = (PSOAgent) sortedIter.next();
				sumPresent = 0;

				for (int j = 0; j < dimension; j++) {

					if (originalSPSO)
						sumPresent += pow((p.present[j] - s.present[j]), 2);
					else
						sumPresent += pow((p.present[j] - s.pbest[j]), 2);

				}

				euDist = sqrt(sumPresent);

				if (euDist < radius && !p.getProcessed()) {
					p.setProcessed(true);
					for (int k = 0; k < dimension; k++) {
						if (originalSPSO) {
							p.seed[k] = s.present[k];
						} else {
							p.seed[k] = s.pbest[k];
						}
					}//end for k
				}//end if
			}//end for loop

		}//end for loop

		return sortedList;

	}//end neutralQuantum1

	/**
	 * two quantum per species is inserted that become the center for the seed
	 * after the quantum iteration the particle that best represents the species
	 * is inserted again as the seed
	 * @param aList
	 * @return 
	 */
	protected ArrayList twoQuantum(ArrayList aList, ArrayList seedList){
		//vars
		PSOAgent p,s,ps;
		double sumPresent = 0, euDist = 0;
		ArrayList sortedList = new ArrayList();
		sortedList.addAll(aList);
		int numQuantum =2; //particles per species
		int seedPos;
		double[] originalPbest = new double[dimension]; //original pbest

		//set all particles to not processed
		for(int i = 0; i < sortedList.size();i++){
			ps = (PSOAgent)sortedList.get(i);
			ps.setProcessed(false);
		}

		for (Iterator seedIter = seedList.iterator(); seedIter.hasNext();) {
			s = (PSOAgent) seedIter.next();
			seedPos = sortedList.indexOf(s);

			//get original pbest (used to compare)
			for (int j = 0; j < dimension; j++) {
				if (originalSPSO)
					originalPbest[j] = s.present[j];
				else
					originalPbest[j] = s.pbest[j];
			}

			//create and run each quantum particle
			for(int i =0; i < numQuantum ; i++){
				p = new PSOAgent(this);
				//set seed
				for(int k= 0; k<dimension;k++){
					p.seed[k] = s.pbest[k];
				}
				//run quantum update
				p.quantumUpdate();
				//update value
				p.fitnessValue = FktnLib.eval_movpeaks(p.present);
				
				//if it's better the at seed, then update the seed's pbest
				if(p.fitnessValue > s.pbestValue){
					s.pbestValue = p.fitnessValue;
					for(int j =0;j<dimension;j++)
						s.pbest[j] = p.present[j];
				}
			}
			
			//compute which particles are inside the species
			euDist = 0;
			for (Iterator sortedIter = sortedList.iterator(); sortedIter.hasNext();) {
				p = (PSOAgent) sortedIter.next();
				sumPresent = 0;

				for (int j = 0; j < dimension; j++) {
					//use original pbest to compute the distance
					sumPresent += pow((p.present[j] - originalPbest[j]), 2);
				}
				//compute euclidian distance
				euDist = sqrt(sumPresent);
				
				//if inside species, set seeds to original positions
				if (euDist < radius && !p.getProcessed()) {
					p.setProcessed(true);
					for (int k = 0; k < dimension; k++) {						
							p.seed[k] = s.pbest[k];
					}//end for k
				}//end if
			}//end for loop

			//get seed back to it's original position
			sortedList.set(seedPos, s);
		}//end two quantum (all species)

		return sortedList;
	}//end twoQuantum

	/**
	 * n quantum per species is added that become based on current position
	 * @param aList
	 * @return 
	 */
	protected ArrayList addQuantums(ArrayList aList, ArrayList seedList){
		//vars
		PSOAgent p,s,ps;
		double sumPresent = 0, euDist = 0;
		ArrayList sortedList = new ArrayList();
		sortedList.addAll(aList);
		int numQuantum =5;//particles per species
		int seedPos;
		ArrayList sortedListNew = new ArrayList();
		sortedListNew.addAll(aList);

		//set all particles to not processed
		for(int i = 0; i < sortedList.size();i++){
			ps = (PSOAgent)sortedList.get(i);
			ps.setProcessed(false);
		}

		for (Iterator seedIter = seedList.iterator(); seedIter.hasNext();) {
			s = (PSOAgent) seedIter.next();
			seedPos = sortedList.indexOf(s);

			//create and run each quantum particle
			for(int i =0; i < numQuantum ; i++){
				p = new PSOAgent(this);
				//set seed
				for(int k= 0; k<dimension;k++){
					p.seed[k] = s.present[k];
				}
				//run quantum update 
				p.quantumUpdate();
				p.setQuantump(false);

				//add quantum particle
				sortedListNew.add(p);
			}
		}//end for (all species)

		return sortedListNew;
	}//end addQuantums

	/**
	 * if the species diameter is not larger than aThreshold, the particles of the
	 * species are replaced by new ones. The probability that the particle is quantum is 50%.
	 * @param aList
	 * @param seedList
	 * @return 
	 */
	protected ArrayList localDiverse(ArrayList aList, ArrayList seedList){
		System.out.println("BANGBANG");
		//vars
		double sumPresent = 0, euDist = 0;
		PSOAgent s,p, p2, ps;
		ArrayList sortedList = new ArrayList();;

		sortedList.addAll(aList);
		double speciesSize = 0;
		int countParticles = 0;
		int worstPos = 0;

		//set all particles to not processed
		for(int i = 0; i < sortedList.size();i++){
			ps = (PSOAgent)sortedList.get(i);
			ps.setProcessed(false);
		}

		//calculate the size of the diameter of each species
		for (Iterator seedIter = seedList.iterator(); seedIter.hasNext();) {
			s = (PSOAgent) seedIter.next();
			speciesSize = 0;
			euDist = 0;
			countParticles = 0;



			for (Iterator sortedIter = sortedList.iterator(); sortedIter.hasNext();) {
				p = (PSOAgent) sortedIter.next();
				sumPresent = 0;

				for (int j = 0; j < getDimension(); j++) {

					if (originalSPSO)
						sumPresent += pow((p.present[j] - s.present[j]), 2);
					else
						sumPresent += pow((p.present[j] - s.pbest[j]), 2);

				}

				euDist = sqrt(sumPresent);

				if (euDist < radius && !p.getProcessed()) {

					//check if the euclidian distance is larger then the one calculated before
					if(euDist >= speciesSize){
						speciesSize = euDist;
					}

					countParticles++;
				}//end if

			}//end for
			// every particle that is close to the species and have less
			// then aThreshold is turned to quantum
			if(speciesSize <= aThreshold){
				int counts=0;
				for (Iterator sortedIter = sortedList.iterator(); sortedIter.hasNext();) {
					p = (PSOAgent) sortedIter.next();
					p2 = new PSOAgent(this);
					//set variables
					int pos=0;
					sumPresent = 0;

					for (int j = 0; j < getDimension(); j++) {

						if (originalSPSO)
							sumPresent += pow((p.present[j] - s.present[j]), 2);
						else
							sumPresent += pow((p.present[j] - s.pbest[j]), 2);

					} 

					euDist = sqrt(sumPresent);

					if (euDist < radius && countParticles > 1) {						
						//get position of particle
						pos = sortedList.indexOf(p);

						//copy variables into new quantum particle
						for(int k =0; k <dimension;k++){
							p2.seed[k] = s.seed[k];
							p2.v[k] = s.v[k];
						}
						//set quantum particle
						p2.setQuantump(true);
						//set to quantum neutral
						if (Random.uniform.nextDoubleFromTo(0.0, 1.0) < .5){
							//set to quantum
							p2.quantumUpdate();
							//set back
							p2.setQuantump(false);
						}
						//replace old with p2
						sortedList.set(pos, p2);
						p.setProcessed(true);
					}//end if

				}
			}

		}			

		return sortedList;
	}

	/**
	 * get diversity of the swarm
	 * @param aList
	 * @return
	 */
	protected double getDiversity(ArrayList aList){
		//vars
		double sumPresent = 0, euDist = 0;
		PSOAgent s,p;
		double speciesDiversity = 0;
		double diversity = 0;
		ArrayList sortedList = new ArrayList();;

		sortedList.addAll(aList);

		//set all particles to not processed
		for(int i = 0; i < sortedList.size();i++){
			PSOAgent ps = (PSOAgent)sortedList.get(i);
			ps.setProcessed(false);
		}

		//calculate the size of the diameter of all species
		for (Iterator seedIter = seedList.iterator(); seedIter.hasNext();) {
			s = (PSOAgent) seedIter.next();
			speciesDiversity = 0;
			double sumEuDist = 0;
			euDist = 0;

			for (Iterator sortedIter = sortedList.iterator(); sortedIter.hasNext();) {
				p = (PSOAgent) sortedIter.next();
				sumPresent = 0;

				for (int j = 0; j < getDimension(); j++) {

					if (originalSPSO)
						sumPresent += pow((p.present[j] - s.present[j]), 2);
					else
						sumPresent += pow((p.present[j] - s.pbest[j]), 2);

				}

				euDist = sqrt(sumPresent);

				if (euDist < radius && !p.getProcessed()) {
					//check if the euclidian distance is larger then the one calculated before
					if(euDist >= speciesDiversity){
						speciesDiversity = euDist;
					}
					p.setProcessed(true);
				}//end if

			}//end for			

			diversity+=speciesDiversity/seedList.size();			
		}
		return diversity;
	}

	/**
	 * Getters & Setters
	 * @return
	 */
	public int getNumParticles(){
		return numParticles;
	}

	public void setNumParticles(int num){
		numParticles = num;
	}

	public double getLeftRange(){
		return leftRange;
	}

	public void setLeftRange(double lr){
		leftRange = lr;
	}

	public double getRightRange(){
		return rightRange;
	}

	public void setRightRange(double rr){
		rightRange = rr;
	}

	public double getVelocityMax(){
		return velocityMax;
	}

	public void setVelocityMax(double v){
		velocityMax = v;
	}

	public int getMaxIteration(){
		return maxIteration;
	}


	public void setMaxIteration(int gen){
		maxIteration = gen;
	}

	public int getMaxNumEvals(){
		return maxNumEvals;
	}

	public void setMaxNumEvals(int mne){
		maxNumEvals = mne;
	}
	
	public int getDimension(){
		return dimension;
	}

	public void setDimension(int dim){
		dimension = dim;
	}

	public double getRadius(){
		return radius;
	}

	public void setRadius(double r){
		radius = r;
	}

	public String getFunction(){
		return function;
	}

	public void setFunction(String f){
		function = f;
	}

	public double getaThreshold(){
		return aThreshold;
	}

	public void setaThreshold(double ath){
		aThreshold = ath;
	}
	
	public int getRun(){
		return run;
	}

	public void setRun(int r){
		run = r;
	}
	
	public int getSpeciesMax(){
		return speciesMax;
	}

	public void setSpeciesMax(int sm){
		speciesMax = sm;
	}

	public double getDThreshold(){
		return dThreshold;
	}

	public void setDThreshold(double dt){
		dThreshold = dt;
	}

	public double getDecayScale(){
		return decayScale;
	}

	public void setDecayScale(double dc){
		decayScale = dc;
	}
	
	public boolean getBatch(){
		return batch;
	}

	public void setBatch(boolean b){
		batch = b;
	}

	public String getMethod(){
		return method;
	}

	public void setMethod(String m){
		method = m;
	}

	public double getRandomUniform(){
		return Random.uniform.nextDoubleFromTo(0.0, 1.0);
	}

	public double getGaussian(){
		return Random.normal.nextDouble();
	}

	public int getNumPeaks(){
		return numPeaks;
	}

	public void setNumPeaks(int np){
		numPeaks = np;
	}

	public String[] getInitParam() {
		// Parameters to be set by users via the Repast UI
		String[] params = { "NumParticles", "VelocityMax", "MaxIteration", "MaxNumEvals", 
				"dThreshold", "Dimension", "Radius", "Run", "Batch", "Function", "aThreshold",
				"Method", "SpeciesMax", "DecayScale", "NumPeaks"};
		return params;
	}

	public static void main(String[] args) {
		SimInit init = new SimInit();
		PSOModel model = new PSOModel();
		init.loadModel(model,"",false);
	}
}
