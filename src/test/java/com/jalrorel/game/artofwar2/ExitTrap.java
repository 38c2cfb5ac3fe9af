package com.jalrorel.game.artofwar2;

import java.security.Permission;

/**
 * Keeps a test JVM alive where the program ends the process: while a step runs, System.exit
 * throws (after noting the status) instead of ending the JVM; everything else stays allowed.
 */
public final class ExitTrap extends SecurityManager {
	private volatile Integer status;

	/** Runs the step; returns the status of the System.exit that stopped it, or null if none came. */
	public static Integer exitStatus(Runnable step) {
		ExitTrap trap = new ExitTrap();
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(trap);
		try {
			step.run();
		} catch (RuntimeException e) {
			if (trap.status == null) {
				throw e;
			}
		} finally {
			System.setSecurityManager(before);
		}
		return trap.status;
	}

	@Override
	public void checkPermission(Permission perm) {
	}

	@Override
	public void checkPermission(Permission perm, Object context) {
	}

	@Override
	public void checkExit(int s) {
		status = s;
		throw new SecurityException("System.exit(" + s + ")");
	}
}
