package org.dormelix;

public final class SimSystem {
}
