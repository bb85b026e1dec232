package org.dormelix.model.camembrane.experiment;

import datastorage.memory.simple.MemoryDataStorageFactory;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dormelix.SimSystem;
import org.dormelix.core.data.runtime.ConvertDataStorage;
import org.dormelix.core.data.storage.plugintype.DataStorageFactory;
import org.dormelix.core.experiments.BaseExperiment;
import org.dormelix.core.experiments.taskrunner.parallel.ParallelComputationTaskRunnerFactory;
import org.dormelix.core.parameters.ParameterBlock;
import org.dormelix.core.parameters.ParameterizedFactory;
import org.dormelix.core.util.StopWatch;
import org.dormelix.simulator.camembrane.MembraneBasicProcessorFactory;
import org.dormelix.simulator.camembrane.instrumenter.MembraneRunInstrFactory;

/**
 * Simple Experiment that runs the model 
 * over a specified parameter space and saves the results
 */
public class MembraneExperiment {

	// ========== Settings
	
	// locations and paths
	private static String MODELLOCATION = "java://model.camembrane.MembraneTestModel";
	
	private static String EXPDIRECTORY = "C:\\Users\\jdoe\\Desktop\\cadata";
	
	private static String RAWDIRECTORY = "C:\\Users\\jdoe\\Desktop\\cadata"; 
	
	private static String FILENAME = "Results";
		
	private static String ENDING = ".csv";
		
	// parallel computation
	private static int NUM_CORES = -1;
	
	// simulation specifications
	private static Double stopTime = 500.0;
	
	/**
	 * Number of repeat runs per experiment, set through setRepeatRuns.
	 */
	private static int replications = 3;

	// =========== Parameter Space

	// grid parameters
	private static Integer[] size = new Integer[] { 125, 175 };
	
		
	// receptor complex parameters - independ
	private static double associationRate = 0.0; 

	private static double[] dissociationRates = new double[]{1.0};

	private static double[] bindingRates = new double[]{1.0};

	private static boolean collisionReflection = true;
	
	
	// receptor complex parameters - depend
	private static int[] protNums = new int[]{650, 1250, 2500};

	private static double protD = 1.0;
	
	private static double[] inRaftDs = new double[]{0.01};

	
	// membran structure parameters - indep
	private static double raftConc = 0.25;

	private static int[] raftDiameters = new int[]{7};
	
	private static boolean immobile = false;

	/**
	 * Main method. Runs experiments.
	 * @param args Not used.
	 */
	public static void main(String[] args) {
		// First statement loads all plugins
		SimSystem.getRegistry().getCompleteInfoString();

		System.out.println("Using as raw path: " + RAWDIRECTORY
				+ " will store results in " + FILENAME
				+ " will use the model " + MODELLOCATION);
		
		MembraneExperiment exp = new MembraneExperiment();		
		exp.conductExperiments();		
	}

	/**
	 * Runs the experiments.
	 */
	private void conductExperiments() {
		try {
			// The measured time covers building all experiments, running them and converting their
			// data.
			StopWatch sw = new StopWatch();
			sw.start();
			executeExperiments();
			sw.stop();
			System.err.println("Duration for all experiments in s:"
					+ sw.elapsedSeconds());
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Executes the experiments.
	 */
	private void executeExperiments() {
		List<BaseExperiment> exps = setupExperiments();
		int numberOfExperiments = exps.size();
		int c = 0;
		while (!exps.isEmpty()) {
			// Taking the experiment out of the list means the list no longer holds it once its
			// loop pass ends, before the explicit gc call.
			BaseExperiment experiment = exps.remove(0);
			try {
				System.out.println("@@@@@@@@@@@@@ Executing experiment "
						+ (c + 1) + " of " + numberOfExperiments);
				experiment.execute();

				ConvertDataStorage tr = new ConvertDataStorage();

				// The output path is the same for every experiment: Results.csv inside
				// EXPDIRECTORY.
				tr.execute(experiment.getDataStorageFactory(),
						new File(EXPDIRECTORY, FILENAME + ENDING).getPath());

				// c advances only after both execution and conversion return. A throwing
				// experiment is printed and skipped, and the loop continues with the next one.
				c++;

				System.gc();

			} catch (Throwable t) {
				t.printStackTrace();
			}

		}
	}

	/**
	 * Sets up the experiments.
	 * @return Experiments.
	 */
	private List<BaseExperiment> setupExperiments() {
		List<BaseExperiment> experiments = new ArrayList<BaseExperiment>();
				
		// Every combination of these five arrays becomes its own experiment, while size,
		// associationRate, protD, raftConc, collisionReflection and immobile stay fixed. With the
		// current values that is 3 × 1 × 1 × 1 × 1 = 3 experiments, each repeated "replications"
		// times, so 9 runs in all.
		for (int protNum : protNums) {			
			for (double dissociationRate : dissociationRates) {
				for (double bindingRate : bindingRates) {
					for (int raftDiameter : raftDiameters) {						
						for (double inRaftD : inRaftDs) {

							// A fresh experiment is built for each combination, so each one gets
							// its own new in-memory data storage factory.
							BaseExperiment exp = createBasicExperiment(); 
							configureModel(exp, size, associationRate, dissociationRate,
									bindingRate, collisionReflection, protNum, protD, inRaftD, raftConc,
									raftDiameter, immobile);
			
							experiments.add(exp);
						}
					}
				}
			}
		}
		return experiments;
	}

	
	/**
	 * Create a generic experiment object 
	 * 
	 * @return the experiment
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private BaseExperiment createBasicExperiment() {
		BaseExperiment exp = new BaseExperiment();
		ParameterBlock proc = new ParameterBlock(MembraneBasicProcessorFactory.class.getName());
		exp.setProcessorFactoryParameters(proc);
		// NUM_CORES is passed unchanged as the value of the "Number of used cores" parameter
		// block.
		exp.setTaskRunnerFactory(new ParameterizedFactory(
				new ParallelComputationTaskRunnerFactory(), new ParameterBlock(
						Integer.valueOf(NUM_CORES), "Number of used cores")));

		// simple data storage
		ParameterizedFactory<DataStorageFactory> pf = new ParameterizedFactory<DataStorageFactory>(
				new MemoryDataStorageFactory());
		exp.setDataStorageFactory(pf);		
		exp.setDefaultSimStopTime(stopTime);
		exp.setRepeatRuns(replications);
		exp.setComputationInstrumenterFactory(new ParameterizedFactory(new MembraneRunInstrFactory()));
		
		return exp;
	}

	/**
	 * Configures the model of the experiment.
	 * @param exp - Experiment.
	 * @param size - Grid size.
	 * @param associationRate - association rate between receptors.
	 * @param dissociationRate - dissociation rate between associated receptors.
	 * @param bindingRate - Binding probability between activated receptor complexes.
	 * @param collisionReflection - flag indicating whether a reflection is necessary if a particles collides with the inter or extra cellular membrane borders.
	 * @param protNum - number of protein particles
	 * @param protD - Diffusion parameter of the protein in the unraftet membrane
	 * @param inRaftD - Diffusion parameter of the protein in the rafts
	 * @param raftConc - Concentration of rafts in the membran
	 * @param raftDiameter - Diameter of the rafts
	 * @param immobile - flag indicating if the raft structs are immovable or not
	 */
	
	private void configureModel(BaseExperiment exp, Integer[] size,
			double associationRate, double dissociationRate,
			double bindingRate, boolean collisionReflection, int protNum, double protD, double inRaftD, double raftConc, int raftDiameter, boolean immobile) {

		try {
			// A malformed MODELLOCATION is only printed. The parameter blocks below are still set
			// on the experiment.
			exp.setModelLocation(new URI(MODELLOCATION));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// All model settings travel as one entry, "modelParams", holding the sub-blocks "grid",
		// "receptor" and "raft".
		ParameterBlock modelParams = new ParameterBlock();
		
		// subBlock with grid parameters
		ParameterBlock gridParams = new ParameterBlock();		
		gridParams.addSubBlock("gridSize", size);
		gridParams.addSubBlock("associationRate", associationRate);
		gridParams.addSubBlock("dissociationRate", dissociationRate);
		gridParams.addSubBlock("bindingProb", bindingRate);
		gridParams.addSubBlock("collisionReflection", collisionReflection);
		modelParams.addSubBlock("grid", gridParams);
		
		// subBlock with receptor parameters
		ParameterBlock recepParams = new ParameterBlock();
		recepParams.addSubBlock("freeDiffusion", protD);
		recepParams.addSubBlock("raftDiffusion", inRaftD);
		recepParams.addSubBlock("numRecep", protNum);
		modelParams.addSubBlock("receptor", recepParams);
		
		// subBlock with raft parameter
		ParameterBlock raftParams = new ParameterBlock();
		raftParams.addSubBlock("diameter", raftDiameter);
		raftParams.addSubBlock("mobile", immobile);
		raftParams.addSubBlock("concRaft", raftConc);
		// raftInit is always true, whatever the other arguments are.
		raftParams.addSubBlock("raftInit", true);
		modelParams.addSubBlock("raft", raftParams);
		
		// define modelParameters
		HashMap<String, Object> fixedModelParams = new HashMap<String, Object>();
		fixedModelParams.put("modelParams", modelParams);
		exp.setFixedModelParameters(fixedModelParams);
	}

}
