package com.renlelia.qixin.service;

parcelable ContactPerson;
