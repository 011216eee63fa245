package ibase.webitm.utility;

/**
 * Base of the REST service helpers.
 */
public class RestAPIServiceUtility
{
}
