/*
 * Tests of OpenAiApi.processIntent and BusinessIntent on rows that bis-data.sql loads once into
 * APPVIS. The intent, entity and ranking parts of the JSON answer are checked, along with the
 * Errors answer given once an enterprise's request limit is used up. A BusinessIntent is built
 * from the first record that BusinessIntentEJB.getIntents returns. A services socket on port
 * 18097, fed from stubs/vector-data.json, stays open for all tests.
 */
package ibase.bis.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.TestSupport;
import ibase.bis.bean.BusinessIntent;

import java.net.ServerSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.AssistantServices;

class OpenAiApiTest
{
	private static ServerSocket services;

	@BeforeAll
	static void assistant() throws Exception
	{
		TestSupport.update("APPVIS", "RUNSCRIPT FROM 'classpath:/bis-data.sql'");
		services = AssistantServices.start(18097, "stubs/vector-data.json");
	}

	@AfterAll
	static void stop() throws Exception
	{
		services.close();
	}

	/**
	 * Each question gets a new agent carrying the test user, and the answer text is parsed as a
	 * JSON object.
	 */
	private static JSONObject ask(String question) throws Exception
	{
		OpenAiApi agent = new OpenAiApi();
		agent.setUserInfo(TestSupport.user());
		return new JSONObject(agent.processIntent(question));
	}

	@Test
	void recognisesTheIntentAndEntitiesOfQuestions() throws Exception
	{
		// Drops every limit row, including the one the quota test merges, so that its questions
		// are not refused here.
		TestSupport.update("APPVIS", "DELETE FROM AI_API_LIMIT");
		// The question text is followed by ~-separated parts, sent as they stand.
		JSONObject sales = ask("sales of customer Apex from 01/03/2024 to 31/03/2024~TUSER~U-1");

		assertEquals("SALES_BY_CUSTOMER", sales.getJSONObject("intent").getString("name"));
		assertEquals("403744964305781", sales.getJSONObject("intent").getString("id"));
		JSONArray entities = sales.getJSONArray("entities");
		JSONObject customer = entities.getJSONObject(0);
		// Five fields are joined with ':' so that one assertion checks them all: the spoken value
		// "Apex" of entity "customer" resolves to code C001, "Apex Traders".
		assertEquals("cust_code:C001:Apex Traders:customer:Apex", customer.getString("entity") + ":" + customer.getString("value") + ":"
				+ customer.getString("lookup_descr") + ":" + customer.getString("open_ai_entity") + ":" + customer.getString("open_ai_entity_value"));
		assertEquals("from_date:01/03/2024", entities.getJSONObject(1).getString("entity") + ":" + entities.getJSONObject(1).getString("value"));
		assertEquals("OpenAI", sales.getJSONObject("nlp_details").getString("NLP_AGENT"));
		assertEquals(1, sales.getJSONArray("intent_ranking").length());

		JSONObject trend = ask("show the revenue trend by month");
		assertEquals("REVENUE_TREND:REVENUE_TREND__1", trend.getJSONObject("intent").getString("name") + ":" + trend.getJSONObject("intent").getString("id"));
		assertEquals("Revenue trend by month", trend.getString("intent_descr"));
	}

	@Test
	void answersTheRequestLimitOnceTheQuotaIsUsed() throws Exception
	{
		// Sets E1's limit to the number of AI_API_LOG rows plus one, leaving room for one more
		// request. The first ask takes it, and the second is answered with an Errors object naming
		// AIREQLIMIT.
		TestSupport.update("APPVIS", "MERGE INTO AI_API_LIMIT KEY (ENTERPRISE) SELECT 'E1', COUNT(*) + 1 FROM AI_API_LOG");

		ask("stock of item pen");
		String answer = ask("stock of item pen").toString();

		assertTrue(answer.contains("AIREQLIMIT") && answer.contains("Errors"), answer);
	}

	@Test
	void buildsAnIntentFromItsRecord() throws Exception
	{
		BusinessIntentEJB intents = new BusinessIntentEJB();
		intents.setUserInfo(TestSupport.user());
		BusinessIntent intent = new BusinessIntent(new JSONArray(intents.getIntents(null)).getJSONObject(0));

		assertEquals("SALES_BY_CUSTOMER:Sales of a customer:U", intent.getIntentId() + ":" + intent.getDescr() + ":" + intent.getInvocMode());
		assertEquals("customer", intent.getIntentArgs().get(0).getEntityId());
		assertEquals(1, intent.getIntentInvoc().size());

		// JSON null for INTENT_INVOCS and INTENT_ARGS yields null lists, not empty ones.
		BusinessIntent withoutLists = new BusinessIntent(new JSONObject().put("BIS_INTENT_ID", "BARE").put("INTENT_INVOCS", JSONObject.NULL).put("INTENT_ARGS", JSONObject.NULL));
		assertNull(withoutLists.getIntentArgs());
		assertNull(withoutLists.getIntentInvoc());
	}
}
