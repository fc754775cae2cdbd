package com.dalvatec.webframework;

/**
 * Loads a case and the cases of a user by the query map CaseListLB.xml
 * (under WEB-INF/JavaClassesXml).
 */
public class CaseListLB extends QueryMapLB
{
}
