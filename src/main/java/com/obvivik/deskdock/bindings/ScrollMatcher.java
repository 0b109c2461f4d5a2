package com.obvivik.deskdock.bindings;

import com.obvivik.deskdock.helpers.MetaState;
import com.obvivik.deskdock.input.MouseButtonPacket;

/**
 * Matches mouse button packets (type 4). axis is compared with the button number.
 */
public class ScrollMatcher extends EventMatcher<MouseButtonPacket> {

    private final int axis;
    private final int direction;
    private final int metaState;

    public ScrollMatcher(int axis, int direction) {
        // The three-argument form takes metaState second; this form leaves it as ANY.
        this(axis, Matchers.ANY, direction);
    }

    public ScrollMatcher(int axis, int metaState, int direction) {
        this.axis = axis;
        this.metaState = metaState;
        this.direction = direction;
    }

    @Override
    protected boolean matchesType(int type) {
        return type == 4;
    }

    @Override
    protected boolean matchDetails(MouseButtonPacket packet, MetaState metaState) {
        boolean a = Matchers.matchesInt(this.axis, packet.getButton());
        boolean b = Matchers.matchesInt(this.metaState, metaState.getMetaState());
        // Direction 1 matches button down and 0 matches button up.
        boolean c = Matchers.matchesSign(this.direction, packet.isDown());

        return a && b && c;
    }
}
