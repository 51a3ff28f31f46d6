/*
 * Declares process(), the no-argument hook that ReceiveOrdersProcessor implements.
 */
package com.prinotor.kuaidi.service.processor;

public interface MessageProcessor {
	void process();
}
