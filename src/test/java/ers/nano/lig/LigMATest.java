/*
 * Runs real Robocode battles with itself as the engine's listener, keeping every turn snapshot in
 * order along with the final sorted results, then asserts on robot and bullet behaviour read from
 * those snapshots. battle must run first, because runBattle with true waits for the battle to end
 * and so fills turns and results. fights and reversals then slice and scan those turns per round.
 */
package ers.nano.lig;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import robocode.BattleResults;
import robocode.control.*;
import robocode.control.events.*;
import robocode.control.snapshot.*;
import robocode.util.Utils;

// Battles LigMA, loaded by Robocode from its robots folder as in the start.
public class LigMATest extends BattleAdaptor {

	private final List<ITurnSnapshot> turns = new ArrayList<>();
	private BattleResults[] results;

	public void onTurnEnded(TurnEndedEvent e) {
		turns.add(e.getTurnSnapshot());
	}

	public void onBattleCompleted(BattleCompletedEvent e) {
		results = e.getSortedResults();
	}

	private void battle(String robots, int rounds) {
		// Resetting the random source to seed 0 makes each run start from the same random state,
		// so the thresholds below meet the same battle each time.
		RandomFactory.resetDeterministic(0);
		RobocodeEngine engine = new RobocodeEngine(this);
		engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(),
			engine.getLocalRepository(robots)), true);
		engine.close();
	}

	// Turns of a round while both robots live.
	private List<ITurnSnapshot> fights(int round) {
		List<ITurnSnapshot> fights = new ArrayList<>();
		for (ITurnSnapshot turn : turns) {
			IRobotSnapshot[] r = turn.getRobots();
			// Only two-robot battles are read here, and a turn is kept while neither robot is
			// DEAD.
			if (turn.getRound() == round && r[0].getState() != RobotState.DEAD && r[1].getState() != RobotState.DEAD) {
				fights.add(turn);
			}
		}
		return fights;
	}

	// How often a robot's velocity changes sign.
	private static int reversals(List<ITurnSnapshot> fights, int robot) {
		int reversals = 0;
		double last = 0;
		for (ITurnSnapshot turn : fights) {
			double v = turn.getRobots()[robot].getVelocity();
			if (v * last < 0) {
				reversals++;
			}
			// A zero velocity leaves last unchanged, so a stop between forward and back still
			// counts: velocities 8, 0, -8 give one reversal. The first nonzero value never counts,
			// since last starts at 0.
			last = v == 0 ? last : v;
		}
		return reversals;
	}

	@Test
	public void beatsWallsWithRadarLockLeadAndReversals() {
		battle("ers.nano.lig.LigMA*,sample.Walls", 5);
		assertTrue(results[0].getTeamLeaderName().startsWith("ers.nano.lig.LigMA"));
		assertTrue(results[0].getBulletDamage() > 0);
		int locked = 0, all = 0, shots = 0, led = 0, reversals = 0;
		for (int round = 0; round < 5; round++) {
			List<ITurnSnapshot> fights = fights(round);
			int lastShot = -1;
			for (ITurnSnapshot turn : fights) {
				IRobotSnapshot[] r = turn.getRobots();
				// atan2 of dx, then dy, gives the bearing from robot 0 to robot 1 measured
				// clockwise from north, as Robocode headings are.
				double bearing = Math.atan2(r[1].getX() - r[0].getX(), r[1].getY() - r[0].getY());
				// The radar counts as locked when it points within 90 degrees of the enemy.
				locked += Math.abs(Utils.normalRelativeAngle(bearing - r[0].getRadarHeading())) < Math.PI / 2 ? 1 : 0;
				// A shot is led when it points ahead of the enemy's lateral motion.
				double latVel = r[1].getVelocity() * Math.sin(r[1].getBodyHeading() - bearing);
				for (IBulletSnapshot b : turn.getBullets()) {
					// A bullet shows up in many turns, so only ids above the last one seen are
					// counted, once per new shot by robot 0 in the round.
					if (b.getOwnerIndex() == 0 && b.getBulletId() > lastShot) {
						lastShot = b.getBulletId();
						shots++;
						// A zero offset or a still enemy counts as not led.
						led += Utils.normalRelativeAngle(b.getHeading() - bearing) * latVel > 0 ? 1 : 0;
					}
				}
			}
			all += fights.size();
			reversals += reversals(fights, 0);
		}
		assertTrue(locked > all * 0.9);
		assertTrue(led > shots * 0.6);
		assertTrue(reversals > 0);
	}

	@Test
	public void deathAdvancesMoveMode() {
		// Long enough for one robot to die more often than the table has entries.
		battle("ers.nano.lig.LigMA*,ers.nano.lig.LigMA*", 230);
		// Round 0's live turns start the list, so the index just past them is the first turn in
		// which one robot is dead.
		IRobotSnapshot[] end = turns.get(fights(0).size()).getRobots();
		int died = end[0].getState() == RobotState.DEAD ? 0 : 1;
		List<ITurnSnapshot> fights = fights(1);
		// In round 1, the robot that died in round 0 must reverse more than three times as often
		// as the other.
		assertTrue(reversals(fights, died) > 3 * reversals(fights, 1 - died));
		for (ITurnSnapshot turn : turns) {
			for (IRobotSnapshot r : turn.getRobots()) {
				assertFalse(r.getOutputStreamSnapshot().contains("Exception"));
			}
		}
	}
}
