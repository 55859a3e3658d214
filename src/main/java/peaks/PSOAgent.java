package peaks;

import java.awt.Color;

import uchicago.src.sim.gui.Drawable;
import uchicago.src.sim.gui.SimGraphics;

public class PSOAgent implements Drawable {
	
	protected int x;
    protected int y;
	protected double[] present;
	protected double[] pbest;
	protected double[] v;
	protected double fitnessValue;
	protected double pbestValue;
	// flag to check whether the particle is a seed. if seed equals 'true' mark
	// it as seed.
	protected boolean SEED = false;
	// flag to check whether the particle is present in any species. if
	// PROCESSED equals 'true' mark it as processed and unable to be associated
	// with another species.
	protected boolean PROCESSED = false;
	protected double[] seed;
	protected PSOModel model;
	protected double euDist;
	protected double seedFit;
	
	// flag to check wether neutral or quantum particle
	protected boolean QUANTUMP = false;

	public PSOAgent() {}
	
	public PSOAgent(PSOModel pm) {
		this.model = pm;

		present = new double[model.getDimension()];
		pbest = new double[model.getDimension()];
		v = new double[model.getDimension()];
		seed = new double[model.getDimension()];
		
		initialization();
	}
	
	/**
	 * This method will set the location of the agent on the 2D grid. Not necessary.
	 * 
	 * @param newX
	 * @param newY
	 */
	public void setXY(int newX, int newY) {
		this.x = newX;
		this.y = newY;
	}
	
	public int getX() {
		return this.x;
	}
	
	public int getY() {
		return this.y;
	}
	
	public void setProcessed(boolean prd) {
		this.PROCESSED = prd;
	}
	
	public boolean getProcessed() {
		return this.PROCESSED;
	}
	
	public void setQuantump(boolean qp) {
		this.QUANTUMP = qp;
	}
	
	public boolean getQuantump() {
		return this.QUANTUMP;
	}
	
	/**
	 * Each agent will carry out its own step
	 */
	public void step() {
		fitnessValue = getFitness();
		
		if (model.getTickCount() == 1.0) {
			
			pbestValue = fitnessValue;
		}
		if (fitnessValue > pbestValue) {
			pbestValue = fitnessValue;
			for (int i = 0; i < present.length; i++) {
				pbest[i] = present[i];
			}
			return;
		}
	} 
	
	protected double getFitness() {
		
		if (model.getFunction().equals("movPeaks"))
			this.fitnessValue = movPeaksFunction();
		
		return this.fitnessValue;
	}
	
	protected void neutralUpdate() {
		for (int k = 0; k < model.getDimension(); k++) {
			// constriction factor velocity update towards pbest and seed
			this.v[k] = 0.729843788 
			* (v[k] + 2.05 * model.getRandomUniform() 
			* (this.pbest[k] - this.present[k]) 
			+ 2.05 * model.getRandomUniform() 
			* (this.seed[k] - this.present[k]));
			
			// velocity check
			if (this.v[k] > model.getVelocityMax()) {
				this.v[k] = model.getVelocityMax();
			} else if (this.v[k] < (-model.getVelocityMax())) {
				this.v[k] = -model.getVelocityMax();
			}

			// update the particle trajectory
			this.present[k] = this.present[k] + this.v[k];

			// the current position must be within the range
			double rightRange = model.getRightRange();
			double leftRange = model.getLeftRange();
			if (this.present[k] > rightRange) {
				this.present[k] = rightRange;
			} else if (this.present[k] < leftRange) {
				this.present[k] = leftRange;
			}	
		} // for loop end
	}
	
	protected void quantumUpdate() {
		System.out.println("BANG");
		
		double[] posInCloud = getPositionInCloud();
		for (int k = 0; k < model.getDimension(); k++) {
			this.present[k] = this.seed[k] + posInCloud[k];
		}
		
	}
	
	protected double[] getPositionInCloud() {
		System.out.println("BANG");
		
		double[] cloudX = new double[model.getDimension()];
		double sumPresent = 0;
		double length = 0;

		for (int j = 0; j < model.getDimension(); j++)
			cloudX[j] = model.getGaussian();

		double[] origin = new double[model.getDimension()];

		for (int k = 0; k < model.getDimension(); k++)
			sumPresent += Math.pow(cloudX[k] - origin[k], 2.0);
		length = Math.sqrt(sumPresent);
		if (length < 1e-50) {
			length = 1e-50;
		}

		double scale = model.getGaussian() * 1.0 / length;
		for (int j = 0; j < model.getDimension(); j++) {
			cloudX[j] *= scale;
		}

		return cloudX;
	}
	
	
	private double movPeaksFunction() {
		return model.FktnLib.eval_movpeaks(this.present);
	}
	
	private double square(double x) {
		return x * x;
	}
	
	public void draw(SimGraphics g) {
		g.drawFastRoundRect(Color.red);
	}
	
	private void initialization() {
		double rightRange = model.getRightRange();
		double leftRange = model.getLeftRange();

		for (int i = 0; i < model.getDimension(); i++) {
			
			// initialize present position
			present[i] = (rightRange - leftRange) * model.getRandomUniform() + leftRange;
			pbest[i] = present[i];
			seed[i] = present[i];

			// randomly initialize velocity
			v[i] = (rightRange - leftRange) * model.getRandomUniform() + leftRange;
			if (model.getRandomUniform() <= 0.5)
				v[i] = -v[i];
		}	
		
		/*
		 * only for maximization problem
		 */
		pbestValue = -Double.MAX_VALUE;
		seedFit = -Double.MAX_VALUE;
		euDist =  Double.MAX_VALUE;
	}

}
