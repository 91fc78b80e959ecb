package com.jaltevia.callback;

/**
 * The game's callback for the unread customer-service message count, handed through
 * CustomerServiceManager.getUnReadMsgCount to the channels that keep conversations.
 */
public interface CSUnReadCountCB {
}
