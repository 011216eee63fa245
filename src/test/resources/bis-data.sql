-- The assistant of enterprise E1: two sales intents, their entities, aliases and API settings
MERGE INTO ENT_EXT_API_KEY (ENTERPRISE, API_NAME, API_URL, API_KEY, HISTORY_COUNT) KEY (ENTERPRISE, API_NAME) VALUES
	('E1', 'OpenAI', NULL, 'sk-test', NULL), ('E1', 'PineCone', NULL, 'pc-test', NULL),
	('E1', 'VectorLookup', 'vector/lookup', NULL, NULL), ('E1', 'INVOKE_INTENT_MODEL', 'OpenAI', NULL, 3);
MERGE INTO APPLICATION KEY (APPLICATION) VALUES ('SAL', 'Sales');
MERGE INTO BIS_INTENT (BIS_INTENT_ID, DESCR, APPLICATION, INVOC_MODE, INT_STAT) KEY (BIS_INTENT_ID) VALUES
	('SALES_BY_CUSTOMER', 'Sales of a customer', 'SAL', 'U', 'A'), ('STOCK_OF_ITEM', 'Stock of an item', 'SAL', 'U', 'A');
MERGE INTO BIS_INTENT_ARGS KEY (BIS_INTENT_ID, LINE_NO) VALUES
	('SALES_BY_CUSTOMER', 1, 'sorder.cust_code', 'I', 'customer'), ('STOCK_OF_ITEM', 1, 'item.item_code', 'I', 'item');
MERGE INTO BIS_INTENT_INVOC KEY (BIS_INTENT_ID, LINE_NO) VALUES ('SALES_BY_CUSTOMER', 1, 'sales of customer Apex');
MERGE INTO BIS_ENTITY KEY (ENTITY_TYPE) VALUES ('cust_code', 'Y', 'NAME'), ('item_code', 'Y', 'NAME');
DELETE FROM BIS_DICTIONARY;
INSERT INTO BIS_DICTIONARY VALUES ('vision_assistant', 'Sales', 'CUSTOMER', 'cust_code'), ('vision_assistant', NULL, 'ITEM', 'item_code');
