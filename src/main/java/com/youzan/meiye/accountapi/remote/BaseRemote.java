/*
 * Empty abstract base extended by AccountRemote and DepartmentRemote; it declares no members.
 */
package com.youzan.meiye.accountapi.remote;

public abstract class BaseRemote {
}
