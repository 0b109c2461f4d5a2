/*
 * Besides the button, a packet must have the configured press direction, read through isDown, and
 * the configured modifier state; KeyBindings.load builds one matcher per direction for each
 * mouse-code entry.
 */
package com.obvivik.deskdock.bindings;

import com.obvivik.deskdock.helpers.MetaState;
import com.obvivik.deskdock.input.MouseButtonPacket;

/**
 * Matches mouse button packets (type 4) on their button number.
 */
public class ScrollMatcher extends EventMatcher<MouseButtonPacket> {

    private final int button;
    private final int direction;
    private final int metaState;

    /**
     * Leaves the modifier state as ANY; the three-argument form takes metaState before direction.
     */
    public ScrollMatcher(int button, int direction) {
        this(button, Matchers.ANY, direction);
    }

    public ScrollMatcher(int button, int metaState, int direction) {
        this.button = button;
        this.metaState = metaState;
        this.direction = direction;
    }

    @Override
    protected boolean matchesType(int type) {
        return type == 4;
    }

    @Override
    protected boolean matchDetails(MouseButtonPacket packet, MetaState metaState) {
        boolean buttonMatches = Matchers.matchesInt(this.button, packet.getButton());
        boolean metaStateMatches = Matchers.matchesInt(this.metaState, metaState.getMetaState());
        // Direction 1 accepts a button going down; 0 or below accepts it going up.
        boolean directionMatches = Matchers.matchesSign(this.direction, packet.isDown());

        return buttonMatches && metaStateMatches && directionMatches;
    }
}
