package com.dalvatec.webframework;

/**
 *This class extends the BaseGoState class from the webframework.
 *This class does not contain any new methods or features. It is implemented for consistency only
 *
 */

public class DynaStepGoState extends BaseGoState {
  
}
