package org.dormelix.model.camembrane.experiment;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Shape;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.dormelix.SimSystem;
import org.dormelix.core.math.random.generators.IRandom;
import org.dormelix.core.observe.Mediator;
import org.dormelix.core.simulationrun.SimulationRun;
import org.dormelix.gui.visualization.grid.AbstractGridCellRenderer;
import org.dormelix.gui.visualization.grid.Grid2D;
import org.dormelix.model.camembrane.CellCoordinates;
import org.dormelix.model.camembrane.MembraneCell;
import org.dormelix.model.camembrane.MembraneGrid;
import org.dormelix.model.camembrane.MembraneProtein;
import org.dormelix.model.camembrane.MembraneState;
import org.dormelix.model.camembrane.MembraneState.Directions;
import org.dormelix.model.camembrane.MembraneState.StaticState;
import org.dormelix.model.camembrane.Raft;
import org.dormelix.model.camembrane.observe.MembraneGrid2DObserver;
import org.dormelix.simulator.cacore.Grid2DLauncher;

public class MembraneLauncher extends Grid2DLauncher {

	public static void main(String[] args) {

		int replications = 3;
		// System Parameters
		int protNum = 25; // number of Proteins in the System
		double raftConc = 0.25; // concentration of the lipid raft. the raft count is calculated from the surface of the raft and the surface of the system
		int[] raftDiameters = { 7 }; // diameter of the lipid raft
		double protD = 1.0; // Proteins diffusion
		double[] inRaftDs = {0.01}; // Diffusion of the protein when part of a lipid raft(own parameter for that behavior)
		double associationRate = 0.0; // probability of lipid-raft building
		double[] dissociationRates = { 1.0 }; // probability of lipid-raft degrading
		double[] bindingRates = { 1.0 }; // probability of proteins binding to a lipid raft
		boolean immobile = false; // immobile/ mobile lipid rafts. set true for immobile rafts/ false for mobile rafts
		boolean collisionReflection = true; // true is: reflective collisions false: blocking collisions
		double simEndTime = 5000; // simulation end time
		String fileName = "/home/jdoe/Uni/Mosi/Text/Paper/CMSB2011/Studien/Testing/test.csv";
		boolean vis = true;

		// print header here
		try {
			// Opened in append mode and closed at once, so repeated launches add to one file and
			// the file is free for the observer between labels.
			PrintStream ps = new PrintStream(new FileOutputStream(fileName, true));
			ps.print("Simulate uptake of Receptor by mobile and immobile lipid rafts on a Small system, (125x175 cells). Lipid Rafts have varying size of 6 and 50 nm (3 to 25 voxel) and we apply complete set of inRaft Mobility parametersFirst Experiment with MOBILE Rafts and simulation run to equilibrium" +  
					"The number of particles is set to: " + protNum);
			ps.print(" \nother parameters: SimEndTime: " + simEndTime + "\nobserved: \nnumProtInRaft;numProt\n");
			ps.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}

		// Each parameter level appends a label line before its runs, and the observer is given the
		// same file, so its rows land under these labels. Runs total bindingRates x raftDiameters
		// x inRaftDs x dissociationRates x replications (here 3).
		for (double bindingRate : bindingRates) {
			try {
				PrintStream ps = new PrintStream(new FileOutputStream(fileName, true));
				ps.println("binding rate: " + bindingRate);
				ps.close();
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			}
			for (int raftDiameter : raftDiameters) {
				try {
					PrintStream ps = new PrintStream(new FileOutputStream(fileName, true));
					ps.println("Raft Diameter: " + raftDiameter);
					ps.close();
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				}
				for (double inRaftD : inRaftDs) {
					try {
						PrintStream ps = new PrintStream(new FileOutputStream(fileName, true));
						ps.println("in RaftD: " + inRaftD);
						ps.close();
					} catch (FileNotFoundException ex) {
						ex.printStackTrace();
					}
					for (double dissociationRate : dissociationRates) {
						try {
							PrintStream ps = new PrintStream(new FileOutputStream(fileName, true));
							ps.println("dissRate: " + dissociationRate);
							ps.close();
						} catch (FileNotFoundException ex) {
							ex.printStackTrace();
						}

						// TODO mGrid und sim sind nicht unbedingt nötig
						for (int c = 0; c < replications; c++) {
							// A fresh launcher per replication; the grid size is read back from it
							// after the arguments are parsed.
							MembraneLauncher mLauncher = new MembraneLauncher();

							mLauncher.stdParseArgs(args);

							MembraneGrid mGrid = null;
							MembraneGrid2DObserver obs = null;

							try {
								mGrid = new MembraneGrid("membraneGrid", mLauncher.getWidth(),
										mLauncher.getHeight(), associationRate, dissociationRate, bindingRate);
								obs = new MembraneGrid2DObserver(mGrid, simEndTime,
										fileName);

								// frame and grid are used for the visualisation of the membrane,
								// which is only shown if vis is set
								JFrame frame = new JFrame("Membrane Simulation");

								Grid2D grid = new Grid2D(obs);

                                // The frame is built in every run but only shown when vis is set.
                                if (vis) {
                                    setVisualisation(grid, frame);
                                }

                                mGrid.getState().setMediator(new Mediator());
								mGrid.getState().registerObserver(obs);

								mGrid.init();
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Create Computation Task
							mLauncher.setStopTime(simEndTime);

							// The computation task exists only after this call, so the observer is
							// handed it afterwards.
							mLauncher.createSimulation(mGrid);

							// additional settings of the observer
							obs.setSim((SimulationRun) mLauncher.getComputationTask());

							IRandom rand = SimSystem.getRNGGenerator().getNextRNG();

							if (immobile)
								setRaftImmobile(mGrid); // immobile rafts instead of mobile lipid rafts
							if (collisionReflection)
								setCollisionReflection(mGrid, collisionReflection); // reflective collisions instead
																					// of blocking ones

							initRaftMembrane_old(mGrid, raftDiameter, raftConc, rand);
							// Rafts are laid first; proteins then go on any cell without a
							// particle, raft or not.
							initProteinMembrane(mGrid, protNum, protD, inRaftD, rand);

							// start of the simulation
							mLauncher.executeModel();
						}

					}

				}

			}

		}
	}

	/**
	 * this method is used to initialize the membrane with proteins
	 *
	 * @param membraneGrid
	 *            the grid of membrane cells
	 * @param numProts
	 *            sets the number of Proteins in the System
	 */
	public static void initProteinMembrane(MembraneGrid membraneGrid, int numProts, double protD, double inRaftD,
			IRandom rand) {
		// Rejection sampling: i only advances when a protein is placed, so ids run from 0 to
		// numProts - 1 without gaps and each protein starts on its own cell. numProts must not
		// exceed the number of cells with no particle, or the loop never ends. Rafts are not
		// checked, so proteins may start inside one.
		for (int i = 0; i < numProts; i++) {
			int[] pos = { rand.nextInt(membraneGrid.getWidth()), rand.nextInt(membraneGrid.getHeight()) };
			MembraneState ms = membraneGrid.getCell(pos).getState();
			if (ms.getParticles().size() == 0) {
				ms.setStaticStateParticle(StaticState.OCCUPIED);
				ms.addParticle(new MembraneProtein("s", i, protD, inRaftD));
			} else
				i--;
		}
	}

	/**
	 * this method is used to initialize the membrane with rafts
	 *
	 * @param membraneGrid
	 *            the grid of membrane cells
	 * @param diameter
	 *            diameter of the raft
	 * @param concentration
	 *            sets the concentration of the lipid rafts ATTENTION this is not a linear value but a percantage.
	 * @param immobile
	 *            if set, the rafts are created with a diameter of 0 for their diffusion
	 * @param rand
	 *            random number generator
	 */
	public static void initRaftMembrane(MembraneGrid membraneGrid, int diameter, double concentration, boolean immobile,
			IRandom rand) {
		// calculate the overall surface for the rafts in the system
		double surfaceRafts = membraneGrid.getWidth() * membraneGrid.getHeight() * concentration;

		// calculate the size(in number of cells) for each of the rafts
		// diameter and radius is in voxel and therefore cells count
		long raftSize = (long) Math.floor(Math.PI * Math.pow((diameter), 2) / 4);
		// A disc of diameter d covers floor(pi * d * d / 4) cells, e.g. d = 7 gives floor(38.48) =
		// 38. Diameters 0 and 1 would give 0 cells, and forcing 1 keeps the division into numRafts
		// from being by zero.
		if (raftSize == 0)
			raftSize = 1;

		// calculate the number of rafts to build
		// surface/ rafts
		long numRafts = (long) Math.floor(surfaceRafts / raftSize);

		// cells left over are distributed over the rafts, the remainder goes to the first one
		long missingCells = Math.round((surfaceRafts - (numRafts * raftSize)));
		// Integer division of longs, so the floor has no effect. Example: 125 x 175 at 0.25 gives
		// 5468.75 raft cells and 143 rafts of 38 (5434 cells). The 34.75 left over rounds to 35,
		// 35 / 143 = 0 extra per raft, and the first raft gets 38 + 35 = 73 cells.
		long missingCellsRafts = (long) Math.floor(missingCells / numRafts);
		long missingCellsLastRaft = missingCellsRafts + (missingCells % numRafts);

		List<int[]> clock_diagonals = MembraneState.Directions.clock_diagonals();
		List<MembraneCell> fin;

		// Cleared only after raftSize is computed, so immobile rafts keep their size and only the
		// diffusion from Raft.calcD changes.
		if (immobile) {
			diameter = 0;
		}

		// Raft id 0 takes the remainder; ids 1 to numRafts - 1 get the even share.
		fin = constructRaft(membraneGrid, clock_diagonals, raftSize + missingCellsLastRaft, rand);
		for (MembraneCell cell : fin) {
			addRaft(cell, new Raft("test", 0, Raft.calcD(diameter)));
		}
		for (int i = 1; i < numRafts; i++) {
			fin = constructRaft(membraneGrid, clock_diagonals, raftSize + missingCellsRafts, rand);
			for (MembraneCell cell : fin) {
				addRaft(cell, new Raft("test", i, Raft.calcD(diameter)));
			}
		}

	}

	/**
	 * Older raft builder, the one main uses. Every accepted raft is a full disc of integer radius
	 * diameter / 2 lying wholly inside the grid, so all rafts have the same cell count and one
	 * trial raft is enough to fix that count. Example: diameter 7 gives radius 3, a 29-cell disc;
	 * on a 125 x 175 grid at concentration 0.25 the raft surface is 5468.75 cells and
	 * floor(5468.75 / 29) = 188 rafts are built.
	 */
	public static void initRaftMembrane_old(MembraneGrid membraneGrid, int diameter, double concentration, IRandom rand) {
		double surfaceRafts = membraneGrid.getWidth() * membraneGrid.getHeight() * concentration;

		int radius = diameter / 2;

		// a first raft is constructed only to measure its size
		List<MembraneCell> fin = constructRaft_old(membraneGrid, radius, rand);

		// The trial raft above is never added to the grid; only its size is used.
		long numRafts = (long) Math.floor(surfaceRafts / fin.size());

		for (int i = 0; i < numRafts; i++) {
			fin = constructRaft_old(membraneGrid, radius, rand);
			for (MembraneCell cell : fin) {
				addRaft(cell, new Raft("test", i, Raft.calcD(diameter)));
			}
		}
	}

	/**
	 * this method is used to initialize the membrane
	 *
	 * @param membraneGrid
	 *            a grid of membraneCells typed membraneStates
	 * @param protNum
	 *            sets the number of Proteins in the System
	 * @param rand
	 *            random number generator
	 */
	private static void initMembrane(MembraneGrid membraneGrid, int protNum, IRandom rand) {
		int[] gridDimension = membraneGrid.getDimensions();
		for (int i = 0; i < protNum; i++) {
			int x = rand.nextInt(gridDimension[0]);
			int y = rand.nextInt(gridDimension[1]);
			int[] pos = new int[] { x, y };
			MembraneCell cell = null;// TODO use get Cell and set variables
			cell.getState().setStaticStateParticle(StaticState.OCCUPIED);
			cell.getState().addParticle(new MembraneProtein("s", i, 1.0));
			cell.setInitParticle();
		}
	}

	/**
	 * Grows a raft ring by ring around a random centre until it has numCells cells. Each ring r
	 * first walks the diagonal sides, then adds the straight points at distance r. Any cell
	 * already in a raft discards the whole attempt and restarts with a new centre by recursion.
	 * Coordinates past an edge are moved to the opposite side, so this raft can wrap around the
	 * grid.
	 */
	private static List<MembraneCell> constructRaft(MembraneGrid membraneGrid, List<int[]> diagonals, long numCells,
			IRandom rand) {
		List<MembraneCell> fin = new ArrayList<MembraneCell>();
		int[] center = new int[] { rand.nextInt(membraneGrid.getWidth()), rand.nextInt(membraneGrid.getHeight()) };
		if (isRaftCellConflict(membraneGrid, center)) {
			return constructRaft(membraneGrid, diagonals, numCells, rand);
		}
		fin.add((MembraneCell) membraneGrid.getCell(center));
		int r = 1;
		int coord[] = new int[2]; // Ganzzahliger Vektor
		while (fin.size() <= numCells) {
			for (int i = 0; i < diagonals.size(); i++) {
				// Vom oberen Eck des Quadrates aus starten
				coord = new int[] { center[0] + Directions.clockOrder()[i].x() * r,
						center[1] + Directions.clockOrder()[i].y() * r };
				// Lese Diagonale bis auf dem oben liegenden Eck des Quadrates alles gelesen wurde
				// Also strecke nicht gefragt
				int[] diag = diagonals.get(i);
				// r - 1 steps leave out the end points of each side, which the straight-line pass
				// adds. At r = 1 nothing is walked here.
				for (int j = 0; j < r - 1; j++) {
					// Verschiebe Koordinate immer eins hoch und eins runter bis alles durchlaufen wurde
					coord = new int[] { coord[0] + diag[0], coord[1] + diag[1] };

					if (outOfBounds(membraneGrid, coord)) {
						int[] dim = membraneGrid.getDimensions();
						for (int z = 0; z < coord.length; z++) {
							if (coord[z] < 0)
								coord[z] += dim[z];

							if (coord[z] >= dim[z])
								coord[z] -= dim[z];
						}
					}

					if (isRaftCellConflict(membraneGrid, coord)) {
						return constructRaft(membraneGrid, diagonals, numCells, rand);
					}

					fin.add((MembraneCell) membraneGrid.getCell(coord));
					// Checked after every added cell so the raft stops at numCells.
					if (fin.size() == numCells) {
						return fin;
					}
				}
			}
			// Nun die geraden Striche messen
			for (Directions dir : Directions.values()) {
				if (dir == Directions.STAY)
					continue;
				// Notiere das vom derzeitigen center aus
				coord = new int[] { center[0] + dir.x() * r, center[1] + dir.y() * r };

				if (outOfBounds(membraneGrid, coord)) {
					int[] dim = membraneGrid.getDimensions();
					for (int z = 0; z < coord.length; z++) {
						if (coord[z] < 0)
							coord[z] += dim[z];

						if (coord[z] >= dim[z])
							coord[z] -= dim[z];
					}
				}

				if (isRaftCellConflict(membraneGrid, coord)) {
					return constructRaft(membraneGrid, diagonals, numCells, rand);
				}

				fin.add((MembraneCell) membraneGrid.getCell(coord));
				// Früher Abbruch, wenn Liste gefüllt
				if (fin.size() == numCells) {
					return fin;
				}
			}
			r++;
		}
		return fin;
	}

	/**
	 * construct the raft-field
	 *
	 * @param membraneGrid
	 * @param radius
	 * @param rand
	 *            random number generator
	 * @return list of raft-MembraneCells
	 */
	private static List<MembraneCell> constructRaft_old(MembraneGrid membraneGrid, int radius, IRandom rand) {
		boolean abort = false;
		int[] center = new int[] { rand.nextInt(membraneGrid.getWidth()), rand.nextInt(membraneGrid.getHeight()) };
		List<CellCoordinates> temp = new ArrayList<>(); // TODO Use conflict resolution
		List<MembraneCell> fin = new ArrayList<>();
		temp.add(new CellCoordinates(center));

		// Breadth-first fill from the centre over the cells within Euclidean distance radius. The
		// raft is rejected and rebuilt at a new random centre when any of its cells has a
		// neighbour outside the grid, or when a cell inside the radius already belongs to a raft.
		// So these rafts do not wrap around the edges.
		while (!temp.isEmpty() && !abort) {
			CellCoordinates cc = temp.remove(0);
			fin.add((MembraneCell) membraneGrid.getCell(cc.getCoordinates()));

			for (Directions dir : Directions.values()) {
				CellCoordinates new_cc = new CellCoordinates(new int[] { dir.x() + cc.getCoordinates()[0],
						dir.y() + cc.getCoordinates()[1] });
				// If we are out of the MembraneGrid, the raft is discarded and constructed anew
				if (outOfBounds(membraneGrid, new_cc.getCoordinates())) {
					abort = true;
					break;
				}

				double xdist = Math.abs(new_cc.getCoordinates()[0] - center[0]);
				double ydist = Math.abs(new_cc.getCoordinates()[1] - center[1]);
				MembraneCell mc_tmp = (MembraneCell) membraneGrid.getCell(new_cc.getCoordinates());

				if (!temp.contains(new_cc) && !fin.contains(mc_tmp)
						&& Math.sqrt(xdist * xdist + ydist * ydist) <= radius) {
					// If in any neighbor cell is a valid raft, abort the current area, as well as appending
					// This is done, so that the lipid rafts won't be near each other
					if (mc_tmp.getState().isInRaft()) {
						abort = true;
						break;
					}
					temp.add(new_cc);
				}
			}
		}
		// A rejected attempt leaves no trace in the grid, because cells are only marked by the
		// caller through addRaft.
		if (abort) {
			return constructRaft_old(membraneGrid, radius, rand);
		} else {
			return fin;
		}
	}

	/**
	 * addRaft takes a whole Raft structure and sets it into the cellstate
	 *
	 * @param cell
	 *            the corresponding MembraneCell
	 * @param raft
	 *            the raft to add to the cell's state
	 */
	private static void addRaft(MembraneCell cell, Raft raft) {
		cell.getState().addRaft(raft);
	}

	/**
	 * Any cell already in a raft counts as a conflict.
	 */
	private static boolean isRaftCellConflict(MembraneGrid membraneGrid, int[] coords) {
		MembraneCell mc = (MembraneCell) membraneGrid.getCell(coords);
		if (mc.getState().isInRaft())
			return true;
		return false;
	}

	public static void setCollisionReflection(MembraneGrid mGrid, boolean value) {
		for (int i = 0; i < mGrid.getWidth(); i++) {
			for (int j = 0; j < mGrid.getHeight(); j++) {
				MembraneCell mc = (MembraneCell) mGrid.getCell(new int[] { i, j });
				mc.setCollisionReflection(value);
			}
		}
	}

	public static void setRaftImmobile(MembraneGrid mGrid) {
		for (int i = 0; i < mGrid.getWidth(); i++) {
			for (int j = 0; j < mGrid.getHeight(); j++) {
				MembraneCell mc = (MembraneCell) mGrid.getCell(new int[] { i, j });
				mc.setImmobileRaft();
			}
		}
	}

	public static void setVisualisation(Grid2D grid, JFrame frame) {
		// this is set if you want to visualise the membrane with proteins and rafts in it
		grid.setCellRenderer(new AbstractGridCellRenderer() {

			@Override
			public void draw(Grid2D sender, Graphics g, int x, int y, int width, int height, Shape shape, int cellX,
					int cellY, Object value, boolean isSelected, boolean hasFocus) {
				// Background: light grey for no raft, blue for one raft, orange where rafts
				// overlap.
				Color c = Color.lightGray;

				// background
				if (!((MembraneState) value).getRafts().isEmpty()) {
					if (((MembraneState) value).getRafts().size() > 1) {
						c = Color.orange;
					} else {
						c = Color.blue;
					}
				}
				g.setColor(c);
				g.fillRect(x, y, width, height);

				// fore ground
				MembraneState.StaticState membraneState = ((MembraneState) value).getStaticStateParticle();
				// For any other state c keeps the background colour, so the circle blends in.
				switch (membraneState) {
				case OCCUPIED:
					c = Color.RED;
					break;
				case COLLISION:
					c = Color.YELLOW;
					break;
				default:
					break;
				}
				g.setColor(c);
				g.fillOval(x, y, width, height);

				// member
				g.setColor(Color.WHITE);
				String s = "";
				List<Directions> directions = null;
				if (((MembraneState) value).getParticles().size() != 0)
					directions = ((MembraneState) value).getParticleDirections();
				// Directions are read only for cells holding particles; null entries are skipped.
				if (directions != null) {
					for (Directions direction : directions) {
						if (direction != null) {
							switch (direction) {
							case UP:
								s = "U";
								g.drawLine(x + height / 2, y, x + height / 2, y + (width / 2));
								break;
							case DOWN:
								s = "D";
								g.drawLine(x + height / 2, y + (width / 2), x + height / 2, y + width);
								break;
							case LEFT:
								s = "L";
								g.drawLine(x, y + (width / 2), x + (height / 2), y + (width / 2));
								break;
							case RIGHT:
								s = "R";
								g.drawLine(x + (height / 2), y + (width / 2), x + height, y + (width / 2));
								break;
							case STAY:
								s = "S";
								g.drawOval(x + (height / 4), y + (width / 4), width / 2, height / 2);
								break;
							}
						}
					}
				}

				// raft flow
				g.setColor(Color.GREEN);
				List<Directions> directions_raft = null;
				if (((MembraneState) value).getRafts().size() != 0)
					directions_raft = ((MembraneState) value).getRaftDirections();
				if (directions_raft != null) {
					for (Directions direction : directions_raft) {
						if (direction != null) {
							switch (direction) {
							case UP:
								g.drawLine(x + height / 2, y, x + height / 2, y + (width / 2));
								break;
							case DOWN:
								g.drawLine(x + height / 2, y + (width / 2), x + height / 2, y + width);
								break;
							case LEFT:
								g.drawLine(x, y + (width / 2), x + (height / 2), y + (width / 2));
								break;
							case RIGHT:
								g.drawLine(x + (height / 2), y + (width / 2), x + height, y + (width / 2));
								break;
							}
						}
					}
				}
			}
		});

		frame.setPreferredSize(new Dimension(1000, 800));
		frame.add(grid);
		// Closing the window ends the JVM, including any runs still to come.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Valid coordinates are 0 to width - 1 and 0 to height - 1.
	 */
	private static boolean outOfBounds(MembraneGrid mGrid, int[] coordinates) {
		if (coordinates[0] > mGrid.getWidth() - 1 || coordinates[1] > mGrid.getHeight() - 1 || coordinates[0] < 0
				|| coordinates[1] < 0) {
			return true;
		}
		return false;
	}
}
