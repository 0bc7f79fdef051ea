/*
 * Checks how server messages sort and what they keep from the model: colour and text with the bar
 * turned into a line break. It also checks a system error message's colour and text.
 */
package com.fenlerix.app.message;

import static org.junit.Assert.assertEquals;

import com.fenlerix.library.common.model.servermessage.ServerMessageModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ServerMessageTest {

	/**
	 * Every message shares the orange colour and the "a|b" text; only the id, order and arrival
	 * time vary.
	 */
	private static ServerMessage message(int id, int order, long arrival) {
		return ServerMessage.buildFromServerMessageModel(new ServerMessageModel(id, order, 0,
				ServerMessageModel.MESSAGE_COLOR_ORANGE, 10, false, "a|b", arrival, ""));
	}

	@Test
	public void orderedByArrivalThenOrderWithColourKept() {
		List<ServerMessage> messages = new ArrayList<>(Arrays.asList(
				message(1, 0, 200), message(2, 5, 100), message(3, 1, 100)));
		// Sorts by arrival time, then by order. Ids 2 and 3 both arrive at 100 and id 3 has the
		// lower order (1 against 5), so the result is 3, 2, then 1 at 200.
		Collections.sort(messages);
		assertEquals(3, messages.get(0).getId());
		assertEquals(2, messages.get(1).getId());
		assertEquals(1, messages.get(2).getId());
		// Compares to 0 against a message with the same id even though its order and arrival
		// differ.
		assertEquals(0, messages.get(0).compareTo(message(3, 9, 999)));
		assertEquals(Message.ORANGE, messages.get(0).getBgColor());
		assertEquals("a\nb", messages.get(0).getText());

		SystemMessage error = new SystemMessage(Message.RED, 3000, "no network", 0, true, false,
				SystemMessage.SystemMessageType.ERROR);
		assertEquals(Message.RED, error.getBgColor());
		assertEquals("no network", error.getTextString());
	}
}
