package com.dalvitix.dev24.swahiliaudiobible;

/**
 * The type of Audio41422's listRefreshTask field, which nothing sets or reads; no caller uses a
 * member of it, so it declares none.
 */
final class ListRefreshTask {
}
