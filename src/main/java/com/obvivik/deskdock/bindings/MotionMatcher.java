/*
 * Matches mouse region packets (type 5) by the sign of their end coordinates and by the exact
 * modifier state. Each end value is reduced to -1, 0 or 1 before comparison, so an end Y of -7
 * matches a vertical direction of -1. The two-argument constructor leaves the horizontal direction
 * as ANY.
 */
package com.obvivik.deskdock.bindings;

import com.obvivik.deskdock.helpers.MetaState;
import com.obvivik.deskdock.input.MouseRegionPacket;

public class MotionMatcher extends EventMatcher<MouseRegionPacket> {

    private final int verticalDirection;
    private final int horizontalDirection;
    private final int metaState;

    public MotionMatcher(int verticalDirection, int metaState) {
        this(Matchers.ANY, verticalDirection, metaState);
    }

    public MotionMatcher(int horizontalDirection, int verticalDirection, int metaState) {
        this.horizontalDirection = horizontalDirection;
        this.verticalDirection = verticalDirection;
        this.metaState = metaState;
    }

    @Override
    protected boolean matchesType(int type) {
        return type == 5;
    }

    @Override
    protected boolean matchDetails(MouseRegionPacket packet, MetaState metaState) {
        boolean metaStateMatches = Matchers.matchesInt(this.metaState, metaState.getMetaState());
        // A vertical direction of 0 matches only packets whose end Y is exactly 0.
        boolean verticalMatches = Matchers.matchesInt(this.verticalDirection, packet.getEndY() == 0 ? 0 : packet.getEndY() > 0 ? 1 : -1);
        boolean horizontalMatches = Matchers.matchesInt(this.horizontalDirection, packet.getEndX() == 0 ? 0 : packet.getEndX() > 0 ? 1 : -1);

        return metaStateMatches && verticalMatches && horizontalMatches;
    }
}
