/*
 * Declares an empty model class that holds no fields or behavior.
 */
package com.pririlin.moco360.main.discover.model

class AgoraParticipantModel
