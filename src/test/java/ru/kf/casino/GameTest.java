package ru.kf.casino;

import static ru.kf.casino.Phone.*;

import org.junit.After;

/** A game opened from the game choice menu, against the stand-in with scripted dice and deck. */
abstract class GameTest
{
    Scripted server;
    Phone p;

    /** Signs in and opens the game choice menu's item (0 slot, 1 blackjack). */
    void open(int item) throws Exception
    {
        server = (Scripted) serve(new Scripted());
        p = start();
        p.openGame("12345", item);
        p.awaitSubState(0);
    }

    /** A new stand-in in place of the old one: the session is gone, so it answers 1. */
    void loseSession() throws Exception
    {
        server.stop();
        server = (Scripted) serve(new Scripted());
    }

    @After
    public void stopServer()
    {
        server.stop();
    }
}
