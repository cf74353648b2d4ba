package jfactory.util.jms;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import javax.jms.*;
import javax.naming.Context;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jfactory.util.Log;
import jfactory.util.LogFactory;
import jfactory.util.Propiedades;

/** JMSLog y JMSLogQueue elegidos por LogFactory publican en los topics de un broker en memoria. */
public class JMSLogTest {

	/**
	 * broker.persistent=false keeps messages in memory only; useJmx=false skips the management
	 * agent.
	 */
	static final String URL = "vm://jmslogtest?broker.persistent=false&broker.useJmx=false";
	static Connection con;
	static MessageConsumer logs, traces;

	@BeforeClass
	public static void subscribe() throws Exception {
		ActiveMQConnectionFactory f = new ActiveMQConnectionFactory(URL);
		// ObjectMessage bodies are deserialized only for trusted packages, and TraceMsg and LogMsg
		// live in jfactory.util.jms.
		f.setTrustedPackages(Arrays.asList("jfactory.util.jms", "java.util", "java.lang"));
		con = f.createConnection();
		Session s = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
		logs = s.createConsumer(s.createTopic("TopicLog"));
		traces = s.createConsumer(s.createTopic("TopicTrace"));
		// Consumers receive nothing until the connection is started.
		con.start();
	}

	@AfterClass
	public static void close() throws Exception {
		con.close();
	}

	@Test
	public void jmsLog() throws Exception {
		publishes("jfactory.util.jms.JMSLog");
	}

	@Test
	public void jmsLogQueuePublishesFromItsQueue() throws Exception {
		publishes("jfactory.util.jms.JMSLogQueue");
	}

	@Test
	public void jmsLogQueueDeserializedPublishes() throws Exception {
		// Serializes a configured JMSLogQueue and reads it back; the copy must still publish to
		// the broker after readObject.
		JMSLogQueue q = new JMSLogQueue();
		q.setProperties(props("jfactory.util.jms.JMSLogQueue"));
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(b)) {
			out.writeObject(q);
		}
		Log copy = (Log) new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())).readObject();
		copy.writeRawLog("copy");
		// receive waits up to 10 s and returns null if nothing arrived.
		Message m = logs.receive(10000);
		assertNotNull(m);
		assertEquals("copy", ((TextMessage) m).getText());
	}

	@Test
	public void withoutBrokerSetPropertiesFails() throws Exception {
		for (Log log : new Log[] {new JMSLog(), new JMSLogQueue()}) {
			Propiedades p = props(log.getClass().getName());
			// Port 1 on loopback has no broker, so setProperties must throw IllegalStateException
			// for both classes.
			p.putString(Context.PROVIDER_URL, "tcp://127.0.0.1:1");
			try {
				log.setProperties(p);
				fail(log.getClass().getName());
			} catch (java.lang.IllegalStateException e) {
			}
		}
	}

	private void publishes(String logClass) throws Exception {
		Log log = new LogFactory(props(logClass)).createLog();
		assertEquals(logClass, log.getClass().getName());

		log.writeTrace("filtrada");                  // nivel 20 > nivelTraza 10
		// An explicit level of 20 is filtered the same way; level 10 on the next line equals the
		// threshold and is sent.
		log.writeTrace(20, this, "go", "filtrada");
		log.writeTrace(10, this, "go", "error");
		log.writeRawTrace("raw trace");
		log.writeLog("log");
		log.writeRawLog("raw log");

		// Only the level 10 trace arrives, as an ObjectMessage holding a TraceMsg.
		Message m = traces.receive(10000);
		TraceMsg t = (TraceMsg) ((ObjectMessage) m).getObject();
		assertEquals("error", t.getMessage());
		assertEquals(10, t.getLevel());
		assertEquals(DeliveryMode.PERSISTENT, m.getJMSDeliveryMode());
		// Raw entries arrive as TextMessage with the bare text, after the formatted entry on the
		// same topic.
		assertEquals("raw trace", ((TextMessage) traces.receive(10000)).getText());
		m = logs.receive(10000);
		assertEquals("log", ((LogMsg) ((ObjectMessage) m).getObject()).getMessage());
		assertEquals(DeliveryMode.NON_PERSISTENT, m.getJMSDeliveryMode());
		assertEquals("raw log", ((TextMessage) logs.receive(10000)).getText());
		// Nothing else may follow, which shows that the two filtered traces were never sent.
		assertNull(traces.receive(500));
		assertNull(logs.receiveNoWait());
	}

	private static Propiedades props(String logClass) {
		Propiedades p = new Propiedades();
		p.putString("jfactory.util.Log.class", logClass);
		p.putString("jfactory.util.Log.nivelTraza", "10");
		// Values 1 and 2 are the JMS DeliveryMode constants NON_PERSISTENT and PERSISTENT, which
		// the assertions check for logs and traces.
		p.putString(JMSLog.LOG_DELIVERY_MODE, "1");
		p.putString(JMSLog.TRACE_DELIVERY_MODE, "2");
		p.putString("jfactory.ejb.PortableContext.class", "jfactory.ejb.ejb11.PortableContext11");
		p.putString(Context.INITIAL_CONTEXT_FACTORY, "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		p.putString(Context.PROVIDER_URL, URL);
		// connectionFactoryNames and the topic.* keys are ActiveMQ JNDI settings that bind the
		// factory and the two topics by name.
		p.putString("connectionFactoryNames", "javax.jms.TopicConnectionFactory");
		p.putString("topic.TopicLog", "TopicLog");
		p.putString("topic.TopicTrace", "TopicTrace");
		return p;
	}
}
