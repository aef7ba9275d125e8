/* Stand-in server (see StubServer): the account, profile and sync APIs. */
package com.elvalio.stubserver;

final class AccountApis
{
	static void register(StubServer server)
	{
	}
}
