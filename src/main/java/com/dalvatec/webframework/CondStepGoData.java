/*
 * Data holder for CondStepGo that is identical to NoTransferGoData.
 */
package com.dalvatec.webframework;

public class CondStepGoData extends NoTransferGoData {

}
