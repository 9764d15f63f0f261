package com.renlelia.qixin.service;

parcelable Tenement;
